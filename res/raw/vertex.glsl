// Shared vertex shader: model then view-projection transform, with the vortex swirl and the
// spawn-point sinks applied in world space.
uniform mat4 uVPMatrix;
uniform mat4 uMMatrix;
uniform vec4 uColor;
uniform int uEnableVortex;
uniform vec4 uVortex;
uniform vec4 uSpawn[3];
uniform float uSpawnDepth[3];
uniform int uEnableSpawn[3];
uniform int uEnablePoints;
uniform int uEnableColors;

attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute vec4 aColor;
attribute float aPointSize;

varying vec4 vColor;
varying vec2 vTexCoord;
varying float vWorldY;

void main() {
    vec4 p = uMMatrix * aPosition;

    // Vortex: turn and pull vertices toward the centre, fading out at its radius of 1.
    if (uEnableVortex != 0) {
        vec2 d = p.xy - uVortex.xy;
        float f = max(0.0, 1.0 - length(d));
        f *= f;
        float a = 3.0 * f;
        float c = cos(a);
        float s = sin(a);
        p.xy = uVortex.xy + mat2(c, s, -s, c) * d * (1.0 - 0.5 * f);
    }

    // Spawn points: sink nearby vertices away from the camera by up to uSpawnDepth.
    for (int i = 0; i < 3; i++) {
        if (uEnableSpawn[i] != 0) {
            float f = max(0.0, 1.0 - distance(p.xy, uSpawn[i].xy) / 0.6);
            p.z -= uSpawnDepth[i] * f * f;
        }
    }

    vWorldY = p.y;
    vTexCoord = aTexCoord;
    vColor = (uEnableColors != 0) ? aColor : uColor;
    gl_PointSize = (uEnablePoints != 0) ? aPointSize : 1.0;
    gl_Position = uVPMatrix * p;
}
