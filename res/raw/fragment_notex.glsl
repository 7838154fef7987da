// Flat colour with premultiplied alpha, for the ONE, ONE_MINUS_SRC_ALPHA blend.
precision mediump float;

varying vec4 vColor;

void main() {
    gl_FragColor = vec4(vColor.rgb * vColor.a, vColor.a);
}
