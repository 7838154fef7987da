// As fragment_tex, faded out over uFadeWidth of world y below uTopFade and above uBottomFade.
precision mediump float;

uniform sampler2D uTexture;
uniform float uTopFade;
uniform float uBottomFade;
uniform float uFadeWidth;

varying vec4 vColor;
varying vec2 vTexCoord;
varying float vWorldY;

void main() {
    float w = max(uFadeWidth, 0.0001);
    float fade = clamp((uTopFade - vWorldY) / w, 0.0, 1.0)
            * clamp((vWorldY - uBottomFade) / w, 0.0, 1.0);
    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vColor.rgb * vColor.a, vColor.a) * fade;
}
