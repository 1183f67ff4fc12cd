package com.evlalio.app.mydrums;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Packs text labels into one texture, left to right and row under row. Each label added gets the
 * next id, from 0; StringLabels keeps the rows [text, id] that GLEngine fills.
 */
public class LabelMaker {
	public String Name = "";
	public ArrayList<String[]> StringLabels = new ArrayList<String[]>();
	private boolean fullColor;
	private int larghezza;
	private int altezza;
	private Typeface face;
	private int[] texture = new int[1];
	private Bitmap bitmap;
	private Canvas canvas;
	private int u;
	private int v;
	private int altezzaRiga;
	private int numero;

	public LabelMaker(boolean fullColor, int width, int height, Typeface face) {
		this.fullColor = fullColor;
		larghezza = width;
		altezza = height;
		this.face = face;
	}

	public void initialize(GL10 gl) {
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	}

	public void beginAdding(GL10 gl) {
		bitmap = Bitmap.createBitmap(larghezza, altezza, fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		canvas = new Canvas(bitmap);
		u = 0;
		v = 0;
		altezzaRiga = 0;
		numero = 0;
	}

	/**
	 * Draws the text at the next free place; a label that does not fit in the row starts a new one.
	 */
	public int add(GL10 gl, String text, Paint paint) {
		paint.setTypeface(face);
		Paint.FontMetricsInt metriche = paint.getFontMetricsInt();
		int w = (int) Math.ceil(paint.measureText(text));
		int h = metriche.descent - metriche.ascent;
		if (u + w > larghezza) {
			u = 0;
			v += altezzaRiga;
			altezzaRiga = 0;
		}
		canvas.drawText(text, u, v - metriche.ascent, paint);
		u += w;
		altezzaRiga = Math.max(altezzaRiga, h);
		return numero++;
	}

	public void endAdding(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
		canvas = null;
	}
}
