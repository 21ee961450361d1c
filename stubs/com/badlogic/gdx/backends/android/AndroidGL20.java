package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Stand-in for the Android backend's GL20 binding (there is no GPU here): it accepts every call,
 * hands out fresh ids and locations, reports compiled shaders, linked programs and complete
 * framebuffers, and answers limit queries with common values. Nothing is drawn.
 */
final class AndroidGL20 implements InvocationHandler {
	private int nextId = 1;

	static GL20 create() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, new AndroidGL20());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		switch (name) {
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "GL20 stand-in";
			case "glGetShaderiv":
			case "glGetProgramiv":
				// compile and link status succeed; no active attributes or uniforms are listed
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(),
						pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			case "glGetIntegerv":
				((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), limit((Integer) args[0]));
				return null;
			case "glGetFloatv":
				((FloatBuffer) args[1]).put(((FloatBuffer) args[1]).position(), limit((Integer) args[0]));
				return null;
			case "glCheckFramebufferStatus":
				return GL20.GL_FRAMEBUFFER_COMPLETE;
			case "glGetString":
				// Queries other than the version, such as vendor, renderer or extensions, give an
				// empty string here, where a real driver names them.
				return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
			case "glGetAttribLocation":
			case "glGetUniformLocation":
				// Each call hands out a new positive number: the same name asked twice gets two
				// locations, and an unknown name never gives -1 as in GL.
				return nextId++;
		}
		if (name.startsWith("glGen") || name.startsWith("glCreate")) {
			if (method.getReturnType() == int.class) return nextId++;
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) ids.put(ids.position() + i, nextId++);
			return null;
		}
		Class<?> type = method.getReturnType();
		if (type == int.class) return 0;
		if (type == boolean.class) return false;
		if (type == float.class) return 0f;
		if (type == String.class) return "";
		return null;
	}

	private static int limit(int pname) {
		switch (pname) {
			case GL20.GL_MAX_TEXTURE_SIZE:
			case GL20.GL_MAX_CUBE_MAP_TEXTURE_SIZE:
			case GL20.GL_MAX_RENDERBUFFER_SIZE:
				return 4096;
			case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
			case GL20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
			case GL20.GL_MAX_VERTEX_ATTRIBS:
				return 16;
			case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
				return 32;
			case GL20.GL_MAX_VERTEX_UNIFORM_VECTORS:
			case GL20.GL_MAX_FRAGMENT_UNIFORM_VECTORS:
				return 256;
			case GL20.GL_MAX_VARYING_VECTORS:
				return 16;
			default:
				return 0;
		}
	}
}
