precision mediump float;
uniform sampler2D uBaseMap;
uniform float iGlobalTime;
uniform float uForColByTime;
varying vec2 vTextureCoord;

// Flames rising from the bottom edge; colour mode 1 is orange, 0 dark.
void main() {
    vec2 p = vTextureCoord;
    float flame = sin(p.x * 20.0 + iGlobalTime * 3.0) * 0.05 + sin(p.x * 7.0 - iGlobalTime * 2.0) * 0.08;
    float heat = clamp(1.0 - (1.0 - p.y + flame) * 1.4, 0.0, 1.0);
    vec3 color = mix(vec3(0.2, 0.05, 0.0), vec3(1.0, 0.5, 0.1), uForColByTime);
    gl_FragColor = vec4(color * heat, 1.0) * texture2D(uBaseMap, p);
}
