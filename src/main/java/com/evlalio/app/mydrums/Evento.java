/*
 * Plain record for one timed event: tick, type, sound, values and position.
 */
package com.evlalio.app.mydrums;

public class Evento
{
	long Tick = 0;
	
	String TipoEvento = "";
	
	String Suono = "";
	
	float OptVal = 0f;
	
	int Valore = 0;
	
	float xpos = 0f;
	float ypos = 0f;
}
