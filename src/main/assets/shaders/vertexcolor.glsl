attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
varying vec4 v_color;

void main() {
#ifdef diffuseColorFlag
	v_color = u_diffuseColor;
#else
	v_color = vec4(1.0);
#endif
	gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
