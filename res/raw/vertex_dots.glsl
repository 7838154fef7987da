// Point sprites: the same world-space distortions as vertex.glsl, one colour, sized per vertex.
uniform mat4 uVPMatrix;
uniform mat4 uMMatrix;
uniform vec4 uColor;
uniform int uEnableVortex;
uniform vec4 uVortex;
uniform vec4 uSpawn[3];
uniform float uSpawnDepth[3];
uniform int uEnableSpawn[3];

attribute vec4 aPosition;
attribute float aPointSize;

varying vec4 vColor;

void main() {
    vec4 p = uMMatrix * aPosition;

    if (uEnableVortex != 0) {
        vec2 d = p.xy - uVortex.xy;
        float f = max(0.0, 1.0 - length(d));
        f *= f;
        float a = 3.0 * f;
        float c = cos(a);
        float s = sin(a);
        p.xy = uVortex.xy + mat2(c, s, -s, c) * d * (1.0 - 0.5 * f);
    }

    for (int i = 0; i < 3; i++) {
        if (uEnableSpawn[i] != 0) {
            float f = max(0.0, 1.0 - distance(p.xy, uSpawn[i].xy) / 0.6);
            p.z -= uSpawnDepth[i] * f * f;
        }
    }

    vColor = uColor;
    gl_PointSize = aPointSize;
    gl_Position = uVPMatrix * p;
}
