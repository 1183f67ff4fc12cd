/*
 * A drumstick sprite scaled by a screen ratio and drawn through GLEngine. Colpisci places it at a
 * touch point and tilts it more the farther the touch is from the horizontal centre. After that,
 * each Disegna call runs one step of MuoviBacchetta, which swings it back to upright over ten
 * frames. Disegna draws the stick only while InMovimento is set, so the stick is visible only
 * during a swing. Colpisci and MuoviBacchetta share RapportoW, Steps and rotazione.
 */
package com.evlalio.app.mydrums;

public class DrumStick
{
	public String Nome;
	
	public String Suono;
	
	public float rotazione = 0f;
	
	public Boolean Enabled = false;
	
	public boolean InMovimento = false;
	
	public float Xpos = 200f;
	public float Ypos = 200f;
	public float Width = 200f;
	public float Height = 200f;
	
	private float ScreenWitdh = 0f;
	private float ScreenHeight = 0f;
	private float ScreenHalfW = 0f;
	private float ScreenHalfH = 0f;
	
	private float Ratiox = 0f;
	float RapportoW;
	
	private float Steps = 20f;
	
	/**
	 * The stick is offset by its numeric index: with ratio 1.5 and indice "2", Xpos is 300 + 150 =
	 * 450. Integer.valueOf throws NumberFormatException if indice is not a number. The texture is
	 * registered under the name Nome, and ReloadImage and Disegna reuse that name.
	 */
	DrumStick(GLEngine Game,float ratio,String indice,int ScreenW, int ScreenH)
	{
		Nome = "DrumStick" + indice;
		Ratiox = ratio;
		Xpos = (Xpos * ratio) + (Integer.valueOf (indice) * 50) * ratio;
		Ypos *= ratio;
		Width = 200f * ratio;
		Height = 200f  * ratio;
		ScreenWitdh = ScreenW;
		ScreenHeight = ScreenH;
		ScreenHalfW = ScreenWitdh / 2;
		ScreenHalfH = ScreenHeight / 2;
		Game.loadGLTextures2(Nome,null,"drumsticks",false,false,false);
	}
	
	/**
	 * Divides by the ratio to turn screen coordinates into unscaled units, so with ratio 2 an x of
	 * 400 becomes 200.
	 */
	public void SetXYposDraw(float x, float y)
	{		
		Xpos = x/Ratiox;
		Ypos = y/Ratiox;
	}
	
	public void ReloadImage(GLEngine Game, boolean AsFirstElement)
	{
		Game.ReloadGLTexture(Nome, AsFirstElement);
	}
	
	
	public void Disegna(GLEngine Game)
	{
		// An idle stick returns before Animate is called, so it is not drawn at all.
		if (!InMovimento)
		{
			return;
		}
		else
		{
			MuoviBacchetta();
		}
		// On the frame where Steps reaches zero, MuoviBacchetta has already reset the rotation, so
		// the stick is drawn upright one last time.
		Game.Animate(Nome,true, Width, Height, rotazione, Xpos, Ypos, false, false, 1, true);
		
	}
	
	/**
	 * RapportoW runs from 0 at the screen centre to 1 at either edge. On a 480 px screen (half
	 * 240), a touch at x=60 gives (240-60)/240 = 0.75 and rotation -67.5. A touch at x=420 gives
	 * (240-60)/240 = 0.75 and rotation +67.5. Resetting Steps to 10 restarts any swing already in
	 * progress.
	 */
	public void Colpisci(float x,float y)
	{
		InMovimento = true;
		Steps = 10;
		if (x < ScreenHalfW)
		{
			RapportoW = (1/ScreenHalfW) * (ScreenHalfW - x);
			Xpos = x - Width/2*(1-RapportoW) - 5f*Ratiox*RapportoW; 
			Ypos = y - Height/2.5f*RapportoW;
			rotazione = -90f*RapportoW;
		}
		else
		{
			RapportoW = (1/ScreenHalfW) * (ScreenHalfW - (ScreenWitdh - x));
			Xpos = x - Width*(0.5f + 0.4f*RapportoW) + 5f*Ratiox*RapportoW; 
			Ypos = y - Height/2.5f*RapportoW;
			rotazione = 90f*RapportoW;
		}
		
	}
	
	/**
	 * Each call lowers Steps by one and sets the angle to ±9·Steps·RapportoW, so a swing that
	 * starts at -90·R ends at 0 after ten calls. The sign of the current rotation picks the
	 * direction, and a centre touch (R=0) takes the else branch with no horizontal drift. The
	 * stick also moves down 3·ratio·(1-R) per frame, so the drop is largest for central touches.
	 */
	private void MuoviBacchetta()
	{
		Steps -= 1;
		if (rotazione < 0f)
		{
			rotazione = -9f*Steps*RapportoW;
			Xpos += 5f * Ratiox*RapportoW;
		}
		else
		{
			rotazione = 9f*Steps*RapportoW;
			Xpos -= 5f * Ratiox*RapportoW;
		}
		
		Ypos += 3f*Ratiox*(1-RapportoW);
		
		
		if (Steps == 0f)
		{
			rotazione = 0f;
			InMovimento = false;
		}
	}
	
	
	public void Play()
	{
		
	}
	
	
	class Play extends Thread
	{
		public void run()
		{
	
		}
	}
	

}
