package com.evlalio.app.mydrums;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * One sprite of GLEngine: its frames, its state and the unit quad it is drawn with. The quad runs
 * from -1 to 1, so GLEngine's scale and translation place it on its screen rectangle.
 */
public class Image2D {
	public String Nome = "";
	public boolean Visible = false;
	public boolean Animate = false;
	public boolean Touchable = false;
	public boolean CheckAlpha = false;
	public boolean HideOnFinish = false;
	public boolean loop = false;
	public String FrameBase = "";
	public ArrayList<String> Immagini = new ArrayList<String>();
	public int FrameCount = 0;
	public int frames = 0;
	public int repeat = 0;
	public float xpos = 0;
	public float ypos = 0;
	public float width = 0;
	public float height = 0;
	public float touchx = 0;
	public float touchy = 0;
	public float yScroll = 0;
	public long oldtime = 0;
	// Bottom left, bottom right, top left, top right: one GL_TRIANGLE_STRIP.
	public float[] vertices = {
			-1f, -1f, 0f,
			1f, -1f, 0f,
			-1f, 1f, 0f,
			1f, 1f, 0f };
	// Bitmap rows run top down, so the top of the quad takes texture row 0.
	private float[] texture = {
			0f, 1f,
			1f, 1f,
			0f, 0f,
			1f, 0f };
	public FloatBuffer vertexBuffer;
	public FloatBuffer textureBuffer;

	public Image2D() {
		vertexBuffer = creaBuffer(vertices);
		textureBuffer = creaBuffer(texture);
	}

	private static FloatBuffer creaBuffer(float[] valori) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(valori.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(valori);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Sets the animation frames, none for null, and the frame drawn at rest.
	 */
	public void Init2(String[] Frames, String Framebase) {
		Immagini.clear();
		if (Frames != null) {
			for (int i = 0; i < Frames.length; i++) {
				Immagini.add(Frames[i]);
			}
		}
		frames = Immagini.size();
		FrameBase = Framebase;
	}
}
