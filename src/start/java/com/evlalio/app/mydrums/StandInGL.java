package com.evlalio.app.mydrums;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL, which Robolectric lacks: a GL10 whose calls draw nothing, and
 * the GL thread's part of GLSurfaceView, which hands it to the renderer.
 */
public class StandInGL {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
						: method.getReturnType() == int.class ? Integer.valueOf(0) : null);
	}

	/**
	 * Creates and sizes the renderer's surface, as GLSurfaceView does once the window shows, and
	 * draws the first frame.
	 */
	public static GL10 attach(Surface surface) {
		GL10 gl = create();
		surface.onSurfaceCreated(gl, null);
		surface.onSurfaceChanged(gl, WIDTH, HEIGHT);
		surface.onDrawFrame(gl);
		return gl;
	}
}
