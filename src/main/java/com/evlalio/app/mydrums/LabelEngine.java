package com.evlalio.app.mydrums;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws numbers, such as the drum set digits and the tempo, from one texture that holds each digit
 * once. draw takes the bottom left of the text in pixels, counted from the bottom left of the view.
 */
public class LabelEngine {
	public String FontName = "";
	private static final String Cifre = "0123456789";
	private float[] larghezze = new float[Cifre.length()];
	private float[] inizi = new float[Cifre.length()];
	private int larghezzaTexture = 1;
	private int altezzaTexture = 1;
	private float altezzaTesto;
	private int[] texture = new int[1];
	private String valore = "";
	private FloatBuffer vertici;
	private FloatBuffer coordinate;

	public void initialize(GL10 gl, Paint paint, Typeface face, String fontName) {
		FontName = fontName;
		paint.setTypeface(face);
		Paint.FontMetrics metriche = paint.getFontMetrics();
		altezzaTesto = (float) Math.ceil(metriche.descent - metriche.ascent);
		float totale = 0;
		for (int i = 0; i < Cifre.length(); i++) {
			inizi[i] = totale;
			larghezze[i] = paint.measureText(Cifre, i, i + 1);
			totale += (float) Math.ceil(larghezze[i]);
		}
		// GL ES 1 takes textures whose sides are powers of two.
		while (larghezzaTexture < totale) larghezzaTexture *= 2;
		while (altezzaTexture < altezzaTesto) altezzaTexture *= 2;
		Bitmap bitmap = Bitmap.createBitmap(larghezzaTexture, altezzaTexture, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < Cifre.length(); i++) {
			canvas.drawText(Cifre, i, i + 1, inizi[i], -metriche.ascent, paint);
		}
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		vertici = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		coordinate = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setValue(String testo) {
		valore = testo;
	}

	/**
	 * The width of the value in pixels at size 1. A character that is not a digit takes no room.
	 */
	public float width() {
		float totale = 0;
		for (int k = 0; k < valore.length(); k++) {
			int i = Cifre.indexOf(valore.charAt(k));
			if (i >= 0) totale += larghezze[i];
		}
		return totale;
	}

	public void draw(GL10 gl, float x, float y, float viewWidth, float viewHeight, float size) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Pixels become GL's -1 to 1 across the view.
		float basso = y / (viewHeight / 2f) - 1f;
		float alto = (y + altezzaTesto * size) / (viewHeight / 2f) - 1f;
		float vBasso = altezzaTesto / altezzaTexture;
		for (int k = 0; k < valore.length(); k++) {
			int i = Cifre.indexOf(valore.charAt(k));
			if (i < 0) continue;
			float sinistra = x / (viewWidth / 2f) - 1f;
			x += larghezze[i] * size;
			float destra = x / (viewWidth / 2f) - 1f;
			float u0 = inizi[i] / larghezzaTexture;
			float u1 = (inizi[i] + larghezze[i]) / larghezzaTexture;
			vertici.clear();
			vertici.put(new float[] {sinistra, basso, 0f, destra, basso, 0f, sinistra, alto, 0f, destra, alto, 0f});
			vertici.position(0);
			coordinate.clear();
			coordinate.put(new float[] {u0, vBasso, u1, vBasso, u0, 0f, u1, 0f});
			coordinate.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertici);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinate);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
