// Atlas texel (premultiplied by Android's bitmap upload) times the premultiplied colour.
precision mediump float;

uniform sampler2D uTexture;

varying vec4 vColor;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vColor.rgb * vColor.a, vColor.a);
}
