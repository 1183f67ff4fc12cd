/*
 * Plain data holder with public fields and no behaviour: position and size, two rotation values,
 * pressed, enabled and editing flags, last touch point, volume, animation name, name, type and
 * sound.
 */
package com.evlalio.app.mydrums;

public class Strumenti {
	
 
	public  float RotazioneStrumento=0;

	public  float rotazione=0;

	
	public  Boolean StrumentoPremuto = false;

	public  Boolean Enabled = false;
	
	public  float Xpos = 0;
	
	public  float Ypos = 0;
	
	public  float Width = 200;
	
	public  float Height = 200;
	
	public  float XTouchOld;
	
	public  float YTouchOld;
	
	public  float Volume = 100;
	
	public  String Animazione = "zoom";
	
	public  String Nome;
	
	public boolean Editing = false;
	
	public  String TipoStrumento;
	
	public String Suono;
	
	
		
}
