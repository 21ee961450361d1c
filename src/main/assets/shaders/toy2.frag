precision mediump float;
uniform float iGlobalTime;
uniform float uPulse;
uniform vec2 uCenter;
uniform float uYScale;
varying vec2 vTextureCoord;

// Rays turning around uCenter, brightening with the pulse.
void main() {
    vec2 p = vTextureCoord - uCenter;
    p.y *= uYScale;
    float rays = 0.5 + 0.5 * sin(atan(p.y, p.x) * 12.0 + iGlobalTime * 4.0);
    float glow = (0.6 + 0.4 * uPulse) * (1.0 - smoothstep(0.0, 0.7, length(p)));
    gl_FragColor = vec4(vec3(1.0, 0.85, 0.4) * rays * glow, 1.0);
}
