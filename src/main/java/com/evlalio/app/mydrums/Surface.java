/*
 * Renders a touch drum kit with OpenGL and turns touches into sounds, hit animations and saved
 * layouts. A pool of MaxNumStrumenti Strumento slots in StrumentiMan, named "1" to "20" like their
 * sprites, is filled from key=value layout files and drawn by onDrawFrame, which also advances
 * each hit's swing, jump or zoom. GestisciTocco plays slots through the shared audiofactory,
 * writes hits into the 99-step sequencer array and to sequencerEventi, and in edit mode moves,
 * scales, rotates, retypes and deletes slots, which StoreDrumSet then saves. The MainActivity
 * constructor supplies the context that onSurfaceCreated needs to read layouts, and
 * onSurfaceChanged must run before drawing because it creates Bacchetta and sets the 800x480 scale
 * ratios.
 */
package com.evlalio.app.mydrums;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Surface implements GLSurfaceView.Renderer {	

	
	public Handler mHandler = new Handler();
	public Context context;
	/**
	 * Surface height and width in pixels; onSurfaceChanged overwrites both, so 320 and 240 only
	 * reach the glengine.Init call in the first onSurfaceCreated.
	 */
	public float Altezza = 320;
	public float Larghezza = 240;
	/**
	 * Scale from the 800x480 design space to pixels, set in onSurfaceChanged: a 1280x720 surface
	 * gives ratiox 1.6 and ratioy 1.5, so a slot stored at Xpos 400 is drawn at 640 px.
	 */
	public float ratiox = 1;
	public float ratioy = 1;
	public float ratio = 1;
	
	public boolean sound = false;
	public boolean firstupdate = false;
	public boolean EditMode = false;
	public String suono = "r1";

	
	/**
	 * Loop tempo shown in the settings bar, stepped by 5 with BtnMinus and BtnPlus and clamped to
	 * 30..120.
	 */
	public int Metronomo = 60;
	

	
	String extStorageDirectory;
	
	

	 
	/**
	 * Vertical position of the settings bar in design units: 457 when closed and 416 when open,
	 * the value every settings branch tests; when open, the 64-unit bar ends at 416 + 64 = 480,
	 * the bottom of the design space.
	 */
	int SettingsTop = 457;
	/**
	 * Drum set 1 to 4, chosen with BtnDrumSet1 to BtnDrumSet4; it selects which UserLayoutN.txt
	 * file StoreDrumSet and CaricaLayoutDefault write.
	 */
	int CurrentDrumSet = 1;
	
	public GLEngine glengine;
	
	/**
	 * Shared audio player; initStrumenti hands this reference to every slot, so it must exist
	 * before the slots are built.
	 */
	public audiofactory suoni;
	IniManager inimanager;
	
	public static final int Suono1 = 1;
	
	
	
	
	/**
	 * Loop makes DoSequence walk the 99-step array; Recording lets each play-mode hit write into
	 * the current step; Playing picks which play button onDrawFrame shows.
	 */
	boolean Loop = false;
	boolean Recording = false;
	boolean Playing = false;
	boolean Paused = false;
	boolean Deleted = false;
	boolean ChooseSound = false;
	boolean ChooseInstrument = false;
	boolean ChooseLayout = false;
	/**
	 * Stays true until onSurfaceCreated has loaded every texture and font.
	 */
	Boolean Loading = true;
	float Xmove = 0f;
	/**
	 * Xstart and Ystart hold the offset in design units from the edited slot's Xpos and Ypos to
	 * the finger, taken on ACTION_DOWN so a drag keeps the slot under the same point of the
	 * finger.
	 */
	float Xstart =0f;
	float Ystart = 0f;
	/**
	 * VolX and Voly are a pixel spot 45 units right of the edited slot and 37 above it, or just
	 * below it when that would be off the top; VolWidth and VolHeight are 100x40 design units
	 * scaled in onSurfaceChanged; NewVol holds the selected slot's volume.
	 */
	float VolX = 400f;
	float Voly = 400f;
	float VolWidth = 100f;
	float VolHeight = 40f;
	float VolValue = 100f;
	float NewVol = 100f;
	float[] RotateCoord = {0f,0f};
	/**
	 * Type of the slot being edited; CambiaSuonoStrumento, CambiaAnimazioneStrumento and
	 * AggiornaListaSuoni all pick their table by it.
	 */
	String StrumentoAttuale = "tomtom";
	
	
	
	
	/**
	 * Fixed pool built by initStrumenti: list index ii has sprite name and Nome String.valueOf(ii
	 * + 1), so glengine names are 1-based while list indices are 0-based. Deleting a slot only
	 * clears its Enabled flag.
	 */
	public ArrayList<Strumento> StrumentiMan = new ArrayList<Strumento>();
	/**
	 * Labels from column 1 of the sound table for StrumentoAttuale, rebuilt by AggiornaListaSuoni.
	 */
	public ArrayList<String> ListaSuoni = new ArrayList<String>();
	
	/**
	 * Two-finger rotation state: AngoloRotazione is the slot's rotation when the second finger
	 * lands, AngoloIniziale the finger angle then, scaled by 60, and AngoloParziale the initial
	 * angle plus the latest one.
	 */
	float AngoloRotazione = 0;
	float AngoloIniziale = 0;
	float AngoloParziale = 0;
	
	
	/**
	 * Set false by onDrawFrame at the end of every frame; GestisciTocco spins in an empty loop
	 * while it is true.
	 */
	Boolean Drawing = false;
	
	/**
	 * The paid full edition; the free one shows the ads.
	 */
	boolean piena = false;
	boolean TouchEnabled = true;
	String Choosing = "null";
	/**
	 * Records and replays the hits for MainActivity's play, pause, stop and rec buttons.
	 */
	Sequencer sequencerEventi;
	/**
	 * Created once in onSurfaceChanged and drawn after the slots in every frame.
	 */
	DrumStick Bacchetta;
	
	/**
	 * SeqSound is the sound key of the last play-mode hit; SeqIndex is the current loop step, 0 to
	 * 98.
	 */
	String SeqSound = "";
	Integer SeqIndex =0;
	
	
	/**
	 * One row per loop step: column 0 is the sound key, empty for a step with no hit, column 1 the
	 * slot index as text and column 2 its swing as text. Rows are emptied in onSurfaceCreated, in
	 * onPause and when looping starts.
	 */
	public String[][] sequencer = new String[99][5];	
	/**
	 * Raw resource ids handed to audiofactory.init.
	 */
	public int[] sounds;	
	/**
	 * Each table row is {sound key passed to the audio calls, label shown in ListaSuoni}; one row
	 * index selects both, so CambiaSuonoStrumento and AggiornaListaSuoni stay in step.
	 */
	public String[][] SuoniWoodBlock;
	public String[][] SuoniDjembe;
	public String[][] SuoniTomTom;
	public String[][] SuoniCymbal;
	public String[][] SuoniCowBell;
	public String[][] SuoniConga;
	public String[][] SuoniTambourine;
	public String[][] SuoniRullante;
	public String[][] SuoniBongo;
	public String[][] SuoniKickDrum;
	public String[][] SuoniHiHat;
	public String[][] SuoniTimpano;
	public String[][] SuoniTriangolo;

	/**
	 * Advances the loop one step when Loop is set and plays it: a click on four fixed steps, then
	 * any stored hit, whose slot also gets its stored swing and the pressed flag so onDrawFrame
	 * animates it.
	 */
	public void DoSequence()
	{
		
		if (Loop)
		{
			SeqIndex++;
			// Wraps 98 back to 0, giving a 99-step cycle.
			if (SeqIndex > sequencer.length-1)    {
				SeqIndex = 0;
			}
			// Click on steps 0, 24, 49 and 74, which splits the 99 steps into gaps of 24, 25, 25
			// and 25.
			if ( (SeqIndex == 0)|(SeqIndex == 24)|(SeqIndex == 49)|(SeqIndex == 74))
			{
				suoni.Playsound("hihat7", 1);
			    
			}
			// Columns 1 and 2 are parsed back with Integer.valueOf and Float.valueOf, so any step
			// whose column 0 is not empty must hold the text GestisciTocco wrote there.
			if (!sequencer[SeqIndex][0].equals(""))
			{
				suoni.Playsound(sequencer[SeqIndex][0], 1);
				StrumentiMan.get(Integer.valueOf(sequencer[SeqIndex][1])).rotazione = Float.valueOf(sequencer[SeqIndex][2]);
				StrumentiMan.get(Integer.valueOf(sequencer[SeqIndex][1])).StrumentoPremuto = true;
			}
		}
		
	}
	
	
	/**
	 * Opens a market page with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
	 * Context that is not an Activity. Reached through BtnXLWP on the open settings bar.
	 */
	public void apriXLWP() {
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("https://market.android.com/details?id=com.idteam.xlwp"));
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(i);
	}
	
	// Handles touches on instruments and on the control buttons
    private void GestisciTocco(MotionEvent event) {

        int action = event.getAction();
        // ACTION_MASK drops the pointer index bits, so a second finger's down or up compares equal
        // to ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        int actionCode = action & MotionEvent.ACTION_MASK;
        
        while (Drawing) {}
        
        // In play mode each finger on a slot can retrigger it; in edit mode one finger drags the
        // selected slot and two fingers scale and rotate it.
        if (actionCode == MotionEvent.ACTION_MOVE) {
        	 //trovo l'oggetto toccato
        	 if (!EditMode)
        	 {
				 // Entries of toccati line up with pointer indices: dito is passed to event.getX
				 // and getY further down.
				 String toccati[]=glengine.onmove(event);
				 for (int dito=0;dito<toccati.length;dito++)
				 {
					 
					 
					 if (toccati[dito] != null)
					 {
							 for (int ii=0;ii<StrumentiMan.size();ii++)
							 {
								 {
									 if (toccati[dito].equals(StrumentiMan.get(ii).Nome))
									 {
										 	float valori[] = glengine.GetTouchXY(toccati[dito]);
											// Retriggers only after the finger has moved more than
											// 30 design units in x or y from where this slot last
											// sounded; at ratiox 1.6 that is 48 px, so sliding
											// across a pad plays it every 48 px instead of on
											// every move event.
											if ((Math.abs(Math.abs(StrumentiMan.get(ii).XTouchOld)-Math.abs(valori[0])) > (30*ratiox))|| (Math.abs(Math.abs(StrumentiMan.get(ii).YTouchOld)-Math.abs(valori[1])) > (30*ratioy)))
											{
												 	SeqSound = StrumentiMan.get(ii).Suono;
													suoni.PlaysoundVol(StrumentiMan.get(ii).Suono,1,StrumentiMan.get(ii).Volume/100);
													StrumentiMan.get(ii).XTouchOld =  valori[0];
													StrumentiMan.get(ii).YTouchOld =  valori[1];
													
													// Swing size: ratio is the distance from
													// (valori[2]/2, valori[3]/2) to (valori[2],
													// valori[3]) over the distance from that point to
													// the touch (valori[0], valori[1]). With {150, 50,
													// 200, 200} that is 141.4 / 70.7 = 2, and 150 is
													// right of 100, so a cymbal swings 30 / 2 = 15. A
													// touch exactly on that centre makes ratio infinite
													// and the swing 0.
													float DistanzaMax = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[2],valori[3]);
													float DistanzaTocco = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[0],valori[1]);
													float ratio = DistanzaMax / DistanzaTocco;
													// Cymbal types swing toward the side touched, harder
													// the farther out; every other type starts at 20,
													// which the Jmp and Zoom animations turn into a
													// negative offset.
													if (StrumentiMan.get(ii).TipoStrumento.equals("cymbal1")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal2")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal3") |StrumentiMan.get(ii).TipoStrumento.equals("cymbal4"))
													{
														if  (valori[0] < valori[2]/2) 
														{
															StrumentiMan.get(ii).rotazione = -30 / ratio;
														} else {
															StrumentiMan.get(ii).rotazione  = 30 / ratio;
														}
													}
													else if 
													(StrumentiMan.get(ii).TipoStrumento.equals("cymbal5")) {
														if  (valori[0] < valori[2]/2) 
														{
															StrumentiMan.get(ii).rotazione = -30 / ratio;
														} else {
															StrumentiMan.get(ii).rotazione  = 30 / ratio;
														}
													} else 
													{
														StrumentiMan.get(ii).rotazione  = 20;
													}
													// While looping and recording, the hit overwrites
													// the current step, so a step holds at most one hit
													// and a later one in the same step replaces it.
													if (Loop & Recording)
													{
														sequencer[SeqIndex][0] = SeqSound;
														sequencer[SeqIndex][1] = String.valueOf(ii);
														sequencer[SeqIndex][2] = String.valueOf(StrumentiMan.get(ii).rotazione);
													}
													// The hit also goes to sequencerEventi, at the pixel
													// position of this finger.
													RegistraColpo(ii, event.getX(dito), event.getY(dito));
													
													StrumentiMan.get(ii).StrumentoPremuto = true;
											 }
											 // Each finger sounds at most one slot, the first
											 // whose name matches, moved far enough or not.
											 break;
										 }
						
								  }
							 }
							
					 }
				 }
        	 } else 
        	 {
        		 // Two fingers: size follows the pinch and rotation follows the turn, both
        		 // measured from the values captured when the second finger landed.
        		 if (event.getPointerCount() == 2)
        		 {
        			 // Ridimensiona e ruota lo strumento con due dita
        			 float NuovaDistanza = spacing(event);                                                              
        	         // Scales the sizes captured at ACTION_POINTER_DOWN: fingers 200 px apart at
        	         // the start and 300 px now give 1.5, turning a 300x300 slot into 450x450.
        	         if ((Distanza != NuovaDistanza)) {
        	                StrumentiMan.get(StrumentoInEditing-1).Width = ((WidthStart*(NuovaDistanza/Distanza)));
        	                StrumentiMan.get(StrumentoInEditing-1).Height = ((HeightStart*(NuovaDistanza/Distanza)));
        	         } 
        			 
        	         // CalcolaAngolo is in radians, so one radian of turn adds 60 to the slot's
        	         // rotation, which is its start rotation plus the change in finger angle.
        	         float rotazione  = CalcolaAngolo(event) * 60;
        	         StrumentiMan.get(StrumentoInEditing-1).RotazioneStrumento =  AngoloRotazione + ((rotazione - AngoloIniziale));
        	         AngoloParziale =  AngoloIniziale + rotazione ;
        	         
        		 } else {
					 // One finger drags the slot under the first pointer, but only the one being
					 // edited, keeping the grab offset: with Xstart 20 and a touch at 640 px at
					 // ratiox 1.6, Xpos becomes 400 - 20 = 380.
					 String toccati[]=glengine.onmove(event);
					 if (toccati[0] != null) 
					 {
						 //Il primo oggetto toccato
						for (int ii=0;ii<StrumentiMan.size();ii++)
						{
							if (toccati[0].equals(StrumentiMan.get(ii).Nome) & StrumentiMan.get(ii).Editing)
							{
								StrumentiMan.get(ii).Xpos = (event.getX()/ratiox - Xstart);
								StrumentiMan.get(ii).Ypos = (event.getY()/ratioy - Ystart);
								break;
							}
						}
					 }        		 
        		 }
        		 // Keeps the volume spot with the edited slot, 45 right and 37 up; when that is
        		 // above the top edge it goes under the slot instead, so Ypos 20 at ratioy 1 gives
        		 // -17 and Voly becomes 20 + Height + 3.
        		 VolX = 45*ratiox + (StrumentiMan.get(StrumentoInEditing-1).Xpos * ratiox);
        		 Voly = -37*ratioy + (StrumentiMan.get(StrumentoInEditing-1).Ypos * ratioy);
        		 if (Voly < 0)
        		 {
        			 Voly = StrumentiMan.get(StrumentoInEditing-1).Ypos * ratioy + (StrumentiMan.get(StrumentoInEditing-1).Height * ratioy)  +  3*ratiox;          			 
        		 }
        	 }
        }
        
        // A further finger lands: in play mode it hits a slot like ACTION_DOWN does, with no move
        // threshold; in edit mode with exactly two fingers it captures the pinch and turn
        // baseline.
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
        	 String NomeOggetto = "";
        	 
        	 
        	 NomeOggetto = glengine.ontouch(event);
        	 
        	 //Tocco con 2 dita
        	 
        	 
        	 //trovo l'oggetto toccato
        	 if (!EditMode)
        	 {
	        	 for (int ii=0;ii<StrumentiMan.size();ii++)
				 {
					 
					 if (NomeOggetto.equals(StrumentiMan.get(ii).Nome))
					 {
	        		 //Suona l'audio
	        		 	SeqSound = StrumentiMan.get(ii).Suono;
						suoni.PlaysoundVol(StrumentiMan.get(ii).Suono,1,StrumentiMan.get(ii).Volume/100);
						float valori[] = glengine.GetTouchXY(NomeOggetto);
						StrumentiMan.get(ii).XTouchOld =  valori[0];
						StrumentiMan.get(ii).YTouchOld =  valori[1];
	        		 
	        		 
	        		 //Ruota l'icona
	        		 
	        		 float DistanzaMax = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[2],valori[3]);
	        		 
	        		 
	        		 
	        		 
	        		 
	        		 float DistanzaTocco = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[0],valori[1]);
	        		 
	        		 
	        		 
	        		 float ratio = DistanzaMax / DistanzaTocco;
	        		 
	        		 
	        		 if (StrumentiMan.get(ii).TipoStrumento.equals("cymbal1")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal2")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal3")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal4")) 
						{
							if  (valori[0] < valori[2]/2) 
							{
								StrumentiMan.get(ii).rotazione = -30 / ratio;
							} else {
								StrumentiMan.get(ii).rotazione  = 30 / ratio;
							}
						} else if (StrumentiMan.get(ii).TipoStrumento.equals("cymbal5")) {
							if  (valori[0] < valori[2]/2) 
							{
								StrumentiMan.get(ii).rotazione = -30 / ratio;
							} else {
								StrumentiMan.get(ii).rotazione  = 30 / ratio;
							}													
						} else 
						{
							StrumentiMan.get(ii).rotazione  = 20;
						}
					
						
						if (Loop & Recording)
						{
							sequencer[SeqIndex][0] = SeqSound;
							sequencer[SeqIndex][1] = String.valueOf(ii);
							sequencer[SeqIndex][2] = String.valueOf(StrumentiMan.get(ii).rotazione);
						}
						// getActionIndex gives the index of the finger that just landed, so the
						// hit is logged where that finger is rather than the first one.
						RegistraColpo(ii, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
						
						StrumentiMan.get(ii).StrumentoPremuto = true;
						break;
					 }
				
				}
        	 } else 
        	 {
        		 // Baseline for the move handler: finger distance, slot size, slot rotation and
        		 // finger angle at the moment the gesture starts.
        		 if (event.getPointerCount() == 2)	 {
        			 
        			 Distanza = spacing(event);
        			 WidthStart  = StrumentiMan.get(StrumentoInEditing-1).Width;
        			 HeightStart = StrumentiMan.get(StrumentoInEditing-1).Height;
        			 AngoloRotazione = StrumentiMan.get(StrumentoInEditing-1).RotazioneStrumento;

        			 AngoloIniziale = CalcolaAngolo(event) * 60;
        			 Log.i("Luca", "Luca Angolo = " + AngoloIniziale);
        		 }
        	 }
			
        	 
			 
        }
        
       
        if (actionCode == MotionEvent.ACTION_POINTER_UP) {
        	if (event.getPointerCount() == 1)
        	{
	        	StrumentiMan.get(StrumentoInEditing-1).RotazioneStrumento = AngoloRotazione + AngoloParziale;
	        	AngoloParziale = 0;
	        	
	        	AngoloRotazione = 0;
	        	
        	}
        	
        }
        
        // First finger down: controls are matched by sprite name, then the first slot with that
        // name is played and, in edit mode, selected.
        if (actionCode == MotionEvent.ACTION_DOWN) {
        	String NomeOggetto ="";
			
			NomeOggetto = glengine.ontouch(event);
			// BtnDrumSet1 to BtnDrumSet4 load UserLayout1.txt to UserLayout4.txt, but only outside
			// edit mode and while not looping.
			for (int ii=1;ii<5;ii++)
			{
				if (NomeOggetto.equals("BtnDrumSet" + String.valueOf(ii)) & !EditMode)
				{
					if (!Loop)
					{
						CurrentDrumSet = ii;
						ReadLayout("UserLayout"+String.valueOf(ii)+".txt",ii);
					}
				}
			}
			
        	
        	// Starting the loop empties every step and begins recording at once; stopping it
        	// clears Loop, Recording and Playing together. Edit mode blocks both.
        	if (NomeOggetto.equals("BtnLoopOn") | NomeOggetto.equals("BtnLoopOff"))
        	{
        		if (!EditMode)
        		{
	        		if (!Loop)
	        			{
	        				for (int ii=0;ii<sequencer.length;ii++)
	        				{
	        					sequencer[ii][0] = "";
	        				}
	        				
	        				Loop = true;
	        				Recording = true;
	        			} else 
	        			{
	        				Loop = false;
	        				Recording = false;
	        				Playing = false;
	        			}
        		}
        	}
			// These three buttons respond only while the settings bar is open.
			if (SettingsTop == 416)
			{
				// Entering edit mode clears all selections, selects slot 0 and places the volume
				// spot beside it.
				if (NomeOggetto.equals("BtnEditOff"))
				{
					EditMode = true;
					CleanEditStrumenti();
					SelezionaStrumento(0);
					VolX = 45*ratiox + (StrumentiMan.get(0).Xpos * ratiox);
					Voly = -37*ratioy + (StrumentiMan.get(0).Ypos * ratioy);
					if (Voly < 0)
					{
						Voly = StrumentiMan.get(0).Ypos * ratioy + (StrumentiMan.get(0).Height * ratioy)  +  3*ratiox;          			 
					}
					
				} 
				
				if (NomeOggetto.equals("BtnEditOn"))
				{
					// Leaving edit mode through BtnEditOn saves and reloads the drum set via
					// StoreDrumSet.
					StoreDrumSet();
					
					EditMode = false;
					
				}
				
				if (NomeOggetto.equals("BtnXLWP"))
				{
					apriXLWP();
				}
			}
				
			// The three chooser flags exclude each other: each is set only in edit mode and only
			// while the other two are false, and nothing in GestisciTocco clears them.
			if ((NomeOggetto.equals("BtnSoundChoose"))&(EditMode)&(!ChooseLayout))
			{
				if (!ChooseInstrument)
				{
					ChooseSound = true;
				}
			}
			
			if ((NomeOggetto.equals("BtnLayout"))&(EditMode)&(!ChooseSound))
			{
				if (!ChooseInstrument)
				{
					ChooseLayout = true;
				}
			}
			
			if ((NomeOggetto.equals("BtnAddInstrument"))&(EditMode)&(!ChooseSound))
			{
				if (!ChooseLayout)
				{
					ChooseInstrument = true;
				}
			}
			
			// Disables the first selected slot, then selects the first slot still enabled; with
			// none left, no slot is selected and StrumentoInEditing keeps the deleted slot's
			// number.
			if (NomeOggetto.equals("BtnDelete") & EditMode)
			{
				for (int ii=0;ii<StrumentiMan.size();ii++)
				{
					if (StrumentiMan.get(ii).Editing)
					{
						StrumentiMan.get(ii).Enabled = false;
						StrumentiMan.get(ii).Editing = false;
						Deleted = true;
						break;
					}
				}
			
				for (int ii=0;ii<StrumentiMan.size();ii++)
				{
					if (StrumentiMan.get(ii).Enabled)
					{
						SelezionaStrumento(ii);
						VolX = 45*ratiox + (StrumentiMan.get(ii).Xpos * ratiox);
						Voly = -37*ratioy + (StrumentiMan.get(ii).Ypos * ratioy);
						if (Voly < 0)
						{
							Voly = StrumentiMan.get(ii).Ypos * ratioy + (StrumentiMan.get(ii).Height * ratioy)  +  3*ratiox;          			 
						}
						
						break;
					}
				}
				
				EditMode = true;
				
			}				
			
			// Tempo moves in steps of 5 within 30..120, only while looping: 30 - 5 gives 25, which
			// is raised back to 30.
			if (NomeOggetto.equals("BtnMinus") & Loop)
			{
				Metronomo -=5;
				if (Metronomo < 30)
				{
					Metronomo = 30;
				}
				
			}
			
			if (NomeOggetto.equals("BtnPlus") & Loop)
			{
				Metronomo +=5;
				if (Metronomo > 120)
				{
					Metronomo = 120;
				}
				
			}
			
			
			// Rec and Play exclude each other and respond only while looping.
			if (NomeOggetto.equals("BtnRecOff") & Loop)
			{  
				Recording = true;
				Playing = false;
			}			
			
			if (NomeOggetto.equals("BtnPlayOff") & Loop)
			{  
				Playing = true;
				Recording = false;
			}	
			
			// The bar toggles only from touches right of 750 design units, 1200 px at ratiox 1.6;
			// closing it also leaves edit mode, without calling StoreDrumSet.
			if (NomeOggetto.equals("SettingsBar"))
			{           
			
				
				if(event.getX() > (750*ratiox)) {
					if (SettingsTop == 416)
						{
						SettingsTop = 457;
						EditMode = false;
					   } else {
						   SettingsTop = 416;
					   }
				}							
										
			}
			
			// Plays and animates the touched slot; in edit mode it also records the grab offset
			// and selects the slot, otherwise it records the hit.
			for (int ii=0;ii<StrumentiMan.size();ii++)
			{
				 
				if (NomeOggetto.equals(StrumentiMan.get(ii).Nome))
				{
					//Suona l'audio
					suoni.PlaysoundVol(StrumentiMan.get(ii).Suono,1,StrumentiMan.get(ii).Volume/100);
					StrumentiMan.get(ii).StrumentoPremuto = true;
					 //Ruota l'icona
					float valori[] = glengine.GetTouchXY(NomeOggetto);
					
					float DistanzaMax = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[2],valori[3]);
	        		float DistanzaTocco = CalcolaDistanza(valori[2]/2,valori[3]/2,valori[0],valori[1]);
	        		float ratio = DistanzaMax / DistanzaTocco;
	        		
	        		if (StrumentiMan.get(ii).TipoStrumento.equals("cymbal1")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal2")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal3")|StrumentiMan.get(ii).TipoStrumento.equals("cymbal4")) 
					{
						if  (valori[0] < valori[2]/2) 
						{
							StrumentiMan.get(ii).rotazione  = -30 / ratio;
						} else {
							StrumentiMan.get(ii).rotazione   = 30 / ratio;
						}
					} else if (StrumentiMan.get(ii).TipoStrumento.equals("cymbal5")) {
						if  (valori[0] < valori[2]/2) 
						{
							StrumentiMan.get(ii).rotazione   = -30 / ratio;
						} else {
							StrumentiMan.get(ii).rotazione   = 30 / ratio;
						}													
					} else 
					{
						StrumentiMan.get(ii).rotazione  = 20;
					}
					
					
					StrumentiMan.get(ii).XTouchOld =  valori[0];
					StrumentiMan.get(ii).YTouchOld =  valori[1];
					
					
					if (EditMode)
					{
						// Grab offset for dragging: the finger position in design units minus the
						// slot's position.
						Xstart = event.getX()/ratiox - StrumentiMan.get(ii).Xpos;
						Ystart = event.getY()/ratioy - StrumentiMan.get(ii).Ypos;
						VolX = 45*ratiox + (StrumentiMan.get(ii).Xpos * ratiox);
						Voly = -37*ratioy + (StrumentiMan.get(ii).Ypos * ratioy);
						
						
						if (Voly < 0)
						{
							Voly = StrumentiMan.get(ii).Ypos * ratioy + (StrumentiMan.get(ii).Height * ratioy)  +  3*ratiox;          			 
						}
						// Selecting a different slot: CleanEditStrumenti clears every selection
						// and zeroes every rotazione, including the swing just set, before this
						// slot is marked.
						if (!StrumentiMan.get(ii).Editing)
						{
							NewVol = StrumentiMan.get(ii).Volume;
							CleanEditStrumenti();
							StrumentoInEditing   = ii +1;
							
							StrumentiMan.get(ii).Editing = true;
							
							StrumentoAttuale = StrumentiMan.get(ii).TipoStrumento;
							AggiornaListaSuoni();
							Deleted = false;
						}
						
					} else { 
						// Outside edit mode the hit goes into the current loop step and to
						// sequencerEventi, at the first pointer's position.
						SeqSound = StrumentiMan.get(ii).Suono;
						if (Loop & Recording)
						{
							sequencer[SeqIndex][0] = SeqSound;
							sequencer[SeqIndex][1] = String.valueOf(ii);
							sequencer[SeqIndex][2] = String.valueOf(StrumentiMan.get(ii).rotazione);
						}
						RegistraColpo(ii, event.getX(), event.getY());
					}
					
					break;
				}

			}			
						

				    
		}
        
    }
    
    /**
     * Records a hit, at the touch point in pixels, while the Android rec button records.
     */
    private void RegistraColpo(int ii, float x, float y) {
    	// sequencerEventi stays null when only the no-argument constructor built this object; hits
    	// are logged only while its status is the string Recording.
    	if (sequencerEventi != null && sequencerEventi.GetStatus().equals("Recording"))
    	{
    		sequencerEventi.AddNoteON(ii, StrumentiMan.get(ii).rotazione, x, y);
    	}
    }
    
    /**
     * Distance in pixels between pointers 0 and 1; needs at least two pointers.
     */
    private float spacing(MotionEvent event) {
    	 
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
     return (float) Math.sqrt((x * x) + (y * y));
     }
    
    /**
     * Straight-line distance between two points.
     */
    private float CalcolaDistanza(float x0,float y0,float x1,float y1){
   	 
        float x = x0 - x1;
        float y = y0 - y1;
     return (float) Math.sqrt((x * x) + (y * y));
     }
   
    /**
     * Angle in radians, from -π to π, of the line from pointer 0 to pointer 1; callers multiply it
     * by 60.
     */
    public float CalcolaAngolo (MotionEvent event){
    	 return ((float) Math.atan2(  (event.getY(1) - event.getY(0)),(event.getX(1) - event.getX(0))));
     }
    
    
    /**
     * Saves the current drum set and reads it straight back, so the slots hold what the file
     * holds: WriteLayout keeps whole numbers for positions and sizes, so Xpos 123.7 comes back as
     * 123. The read also reselects slot 0. A CurrentDrumSet outside 1 to 4 saves nothing.
     */
    public void StoreDrumSet(){
    	if (CurrentDrumSet == 1)
		{
    		WriteLayout("UserLayout1.txt");
			ReadLayout("UserLayout1.txt",1);
		}
    	if (CurrentDrumSet == 2)
		{
    		WriteLayout("UserLayout2.txt");
			ReadLayout("UserLayout2.txt",2);
		}
    	if (CurrentDrumSet == 3)
		{
    		WriteLayout("UserLayout3.txt");
			ReadLayout("UserLayout3.txt",3);
		}
    	if (CurrentDrumSet == 4)
		{
    		WriteLayout("UserLayout4.txt");
			ReadLayout("UserLayout4.txt",4);
		}
    }
    
    /**
     * Gives the edited slot the sound at row Indice of its type's table and plays it. Indice must
     * be a valid row of that table, 0 to 2 for djembe; all five cymbal types share SuoniCymbal,
     * and a type no branch matches gets SuoniTomTom[0][0] whatever Indice is.
     */
    public void CambiaSuonoStrumento(int Indice)
    {
    	String NomeSuono = SuoniTomTom[0][0];
    	
    	if (StrumentoAttuale.equals("tomtom"))
    	{
    		NomeSuono = SuoniTomTom[Indice][0];
    	}
    	if (StrumentoAttuale.equals("cymbal1"))
    	{    		
    		NomeSuono = SuoniCymbal[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("cymbal2"))
    	{    		
    		NomeSuono = SuoniCymbal[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("cymbal3"))
    	{    		
    		NomeSuono = SuoniCymbal[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("cymbal4"))
    	{    		
    		NomeSuono = SuoniCymbal[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("cymbal5"))
    	{    		
    		NomeSuono = SuoniCymbal[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("cowbell"))
    	{
    		NomeSuono = SuoniCowBell[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("conga"))
    	{
    		NomeSuono = SuoniConga[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("tambourine"))
    	{
    		NomeSuono = SuoniTambourine[Indice][0]; 
    	}
    	 if (StrumentoAttuale.equals("rullante"))
    	{
    		 NomeSuono = SuoniRullante[Indice][0]; 
    	}
    	if (StrumentoAttuale.equals("bongo"))
    	{
    		 NomeSuono = SuoniBongo[Indice][0];
    	}
    	if (StrumentoAttuale.equals("woodblock"))
    	{
    		 NomeSuono = SuoniWoodBlock[Indice][0];
    	}
    	if (StrumentoAttuale.equals("djembe"))
    	{
    		NomeSuono = SuoniDjembe[Indice][0];
    	}
    	
    	if (StrumentoAttuale.equals("bassdrum"))
    	{
    		NomeSuono = SuoniKickDrum[Indice][0];
    	}
    	if (StrumentoAttuale.equals("hihat"))
    	{
    		NomeSuono = SuoniHiHat[Indice][0];
    	}
    	if (StrumentoAttuale.equals("triangolo"))
    	{
    		NomeSuono = SuoniTriangolo[Indice][0];
    	}
    	if (StrumentoAttuale.equals("tamburo"))
    	{
    		NomeSuono = SuoniTimpano[Indice][0];
    	}
    	
    	StrumentiMan.get(StrumentoInEditing-1).Suono = NomeSuono;
    	suoni.PlaysoundVol(NomeSuono,1,StrumentiMan.get(StrumentoInEditing-1).Volume/100);
    }
    
    /**
     * Sets the edited slot's animation from StrumentoAttuale: Osc for cymbal1 to cymbal5, Jmp for
     * hihat and Zoom for every other type, including unlisted ones such as woodblock and djembe
     * through the default.
     */
    public void CambiaAnimazioneStrumento()
    {
    	String TipoAnimazione ="Zoom";
    	if (StrumentoAttuale.equals("tomtom"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("tamburo"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("cymbal1"))
    	{    		
    		TipoAnimazione = "Osc"; 
    	}
    	if (StrumentoAttuale.equals("cymbal2"))
    	{    		
    		TipoAnimazione = "Osc"; 
    	}
    	if (StrumentoAttuale.equals("cymbal3"))
    	{    		
    		TipoAnimazione = "Osc"; 
    	}
    	if (StrumentoAttuale.equals("cymbal4"))
    	{    		
    		TipoAnimazione = "Osc"; 
    	}
    	if (StrumentoAttuale.equals("cymbal5"))
    	{    		
    		TipoAnimazione = "Osc"; 
    	}
    	if (StrumentoAttuale.equals("rullante"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("bassdrum"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("hihat"))
    	{
    		TipoAnimazione = "Jmp";
    	}
    	if (StrumentoAttuale.equals("bongo"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("cowbell"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("conga"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("tambourine"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	if (StrumentoAttuale.equals("triangolo"))
    	{
    		TipoAnimazione = "Zoom";
    	}
    	StrumentiMan.get(StrumentoInEditing-1).Animazione = TipoAnimazione;
    	
    	
    	
    }
    
    /**
     * StoreDrumSet reloads the layout, which selects slot 0, so the slot is reselected
     * afterwards.
     */
    public void CambiaTipoStrumento(String TipoStrumento)
    {
    	int Slot = StrumentoInEditing;
    	StrumentiMan.get(StrumentoInEditing-1).TipoStrumento = TipoStrumento;
    	StrumentoAttuale = TipoStrumento;
    	// Row 0 of the new type's table becomes the slot's sound, and its animation follows the
    	// type.
    	CambiaSuonoStrumento(0);
    	CambiaAnimazioneStrumento();
    	// Saving before the reload is what swaps the sprite, because ReadLayout reloads the
    	// texture for every TipoStrumento line it reads.
    	StoreDrumSet();
    	CleanEditStrumenti();
    	StrumentoInEditing = Slot;
		StrumentiMan.get(StrumentoInEditing-1).Editing = true;
    	// SelezionaStrumento(0) inside the reload set StrumentoAttuale to slot 0's type, so it is
    	// set again before the sound list is rebuilt.
    	StrumentoAttuale = TipoStrumento;
    	AggiornaListaSuoni();
		
    }
    
    /**
     * Reuses the first disabled slot as a 300x300 cymbal1 at (400, 100), saves the set and selects
     * the slot; when all MaxNumStrumenti slots are enabled nothing changes.
     */
    public void CreateNewInstrument()
    {
    	for (int ii=0;ii<StrumentiMan.size();ii++)
		{
    		if (!StrumentiMan.get(ii).Enabled)
    		{
    			//Crea uno nuovo
    			StrumentiMan.get(ii).Enabled = true;
    			StrumentiMan.get(ii).TipoStrumento = "cymbal1";
    			StrumentiMan.get(ii).Suono = "cymbals1";
    			StrumentiMan.get(ii).Animazione = "Osc";
    			StrumentiMan.get(ii).Volume = 100;
    			StrumentiMan.get(ii).Width = 300;
    			StrumentiMan.get(ii).Height = 300;
    			StrumentiMan.get(ii).Xpos = 400;
    			StrumentiMan.get(ii).Ypos = 100;
    			StrumentiMan.get(ii).RotazioneStrumento = 0f;
    			// StoreDrumSet reloads and selects slot 0, so the selection of the new slot has to
    			// come after it.
    			StoreDrumSet();
    			CleanEditStrumenti();
    			NewVol = 100;
    			StrumentoAttuale = StrumentiMan.get(ii).TipoStrumento;
    			StrumentoInEditing = ii+1;  
				StrumentiMan.get(ii).Editing = true;
				// With Ypos 100, Voly is 63 scaled and never negative, so the below-the-slot case
				// used elsewhere cannot arise here.
				VolX = 45*ratiox + (StrumentiMan.get(ii).Xpos * ratiox);
				Voly = -37*ratioy + (StrumentiMan.get(ii).Ypos * ratioy);
				break;
    			
    			
    		}
		}
    }
    
    /**
     * Rebuilds ListaSuoni from the labels of StrumentoAttuale's table and sets IDMiniSuonoIcona to
     * that type's small icon; for a type no branch matches, the list stays empty and the icon
     * keeps its last value.
     */
    public void AggiornaListaSuoni()
    {
    	int NumeroSuoni = 0;
    	ListaSuoni.clear();
    	if (StrumentoAttuale.equals("tomtom"))
    	{
    		IDMiniSuonoIcona = R.raw.tomtommini;
    		NumeroSuoni = SuoniTomTom.length;
    		for (int ii=0;ii<NumeroSuoni;ii++)
    		{
    			ListaSuoni.add(SuoniTomTom[ii][1]);
    		}
    	}
    	if (StrumentoAttuale.equals("cymbal1")|StrumentoAttuale.equals("cymbal2")|StrumentoAttuale.equals("cymbal3")| StrumentoAttuale.equals("cymbal4")|StrumentoAttuale.equals("cymbal5"))
    	{  
    		IDMiniSuonoIcona = R.raw.cymbal1mini;
    		NumeroSuoni = SuoniCymbal.length;
    		for (int ii=0;ii<NumeroSuoni;ii++)
    		{
    			ListaSuoni.add(SuoniCymbal[ii][1]);
    		}
    	}
    	if (StrumentoAttuale.equals("cowbell"))
    	{
    		IDMiniSuonoIcona = R.raw.cowbellmini;
    		NumeroSuoni = SuoniCowBell.length;
    		for (int ii=0;ii<NumeroSuoni;ii++)
    		{
    			ListaSuoni.add(SuoniCowBell[ii][1]);
    		}
    	}
    	if (StrumentoAttuale.equals("conga"))
    	{
    		IDMiniSuonoIcona = R.raw.congamini;
    		NumeroSuoni = SuoniConga.length;
    		for (int ii=0;ii<NumeroSuoni;ii++)
    		{
    			ListaSuoni.add(SuoniConga[ii][1]);
    		}
    	}
    	if (StrumentoAttuale.equals("tambourine"))
    	{
    		IDMiniSuonoIcona = R.raw.tambourinemini;
    		NumeroSuoni = SuoniTambourine.length;
    		for (int ii=0;ii<NumeroSuoni;ii++)
    		{
    			ListaSuoni.add(SuoniTambourine[ii][1]);
    		}
    	}
    	 if (StrumentoAttuale.equals("rullante"))
    	{
    		 IDMiniSuonoIcona = R.raw.rullantemini;
    		 NumeroSuoni = SuoniRullante.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniRullante[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("bongo"))
    	{
    		IDMiniSuonoIcona = R.raw.bongomini;
    		NumeroSuoni = SuoniBongo.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniBongo[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("woodblock"))
    	{
    		IDMiniSuonoIcona = R.raw.woodblockmini;
    		NumeroSuoni = SuoniWoodBlock.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniWoodBlock[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("djembe"))
    	{
    		IDMiniSuonoIcona = R.raw.djembemini;
    		NumeroSuoni = SuoniDjembe.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniDjembe[ii][1]);
     		}
    	}
    	
    	if (StrumentoAttuale.equals("bassdrum"))
    	{
    		IDMiniSuonoIcona = R.raw.bassdrummini;
    		NumeroSuoni = SuoniKickDrum.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniKickDrum[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("hihat"))
    	{
    		IDMiniSuonoIcona = R.raw.hihatmini;
    		NumeroSuoni = SuoniHiHat.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniHiHat[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("triangolo"))
    	{
    		IDMiniSuonoIcona = R.raw.triangolomini;
    		NumeroSuoni = SuoniTriangolo.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniTriangolo[ii][1]);
     		}
    	}
    	if (StrumentoAttuale.equals("tamburo"))
    	{
    		IDMiniSuonoIcona = R.raw.tamburomini;
    		NumeroSuoni = SuoniTimpano.length;
     		for (int ii=0;ii<NumeroSuoni;ii++)
     		{
     			ListaSuoni.add(SuoniTimpano[ii][1]);
     		}
    	}
    	
    }
    
    /**
     * Selects slot ii for editing, with its volume and sound list, as a touch in edit mode does.
     */
    public void SelezionaStrumento(int ii)
    {
    	// Other slots keep their Editing flag, so a single selection depends on CleanEditStrumenti
    	// having run before.
    	StrumentiMan.get(ii).Editing = true;
    	StrumentoInEditing = ii+1;
    	NewVol = StrumentiMan.get(ii).Volume;
    	StrumentoAttuale = StrumentiMan.get(ii).TipoStrumento;
    	AggiornaListaSuoni();
    }
    
    /**
     * Clears every selection and zeroes every swing; StrumentoPremuto is left as it is.
     */
    public void CleanEditStrumenti (){
    	for (int ii=0;ii<StrumentiMan.size();ii++)
		{
    		 StrumentiMan.get(ii).Editing = false;
    		 StrumentiMan.get(ii).rotazione   = 0f;
		}
    }
    
    /**
     * Every event is consumed, since the result is always true.
     */
    public boolean onTouchEvent(MotionEvent event) {

        GestisciTocco(event);

        return true;
    }

    /**
     * Draws one frame: background, each enabled slot with its hit animation advanced one step, the
     * stick, then on the open settings bar the edit overlay and controls.
     */
    public void onDrawFrame(GL10 gl) {
        int i=0;
    	
    	gl.glClear(  GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );
   	    gl.glLoadIdentity();
        gl.glClearColor(0f, 0f, 0f, 1.0f);	
        
         
         glengine.ClearImagesVisibility();
         
         
      	//Background
 		glengine.Animate(gl, "Sfondo", true, 800f*ratiox, 480f*ratioy, 0f, 0f, 0f, false, false, 1, true);      	
     	
 	
 		
        		
 		float Rot=0f;
 		float Zoom = 0.1f;
 		
 		
 	  	   //Disegna gli strumenti
      	for (i=0;i<StrumentiMan.size();i++)
      	{  
      		if (StrumentiMan.get(i).Enabled)
      		{
	      		if (StrumentiMan.get(i).StrumentoPremuto)
	      		{
	      			// Osc: each frame Rot becomes -0.9 times itself on both branches, so it
	      			// alternates sign and loses a tenth; from 30 it goes 30, -27, 24.3 and drops
	      			// under 5 on the 18th frame, when the swing ends at 0.
	      			if (StrumentiMan.get(i).Animazione.equals("Osc"))
	      			{
		      			Rot = StrumentiMan.get(i).rotazione ;
		      			glengine.Animate(gl, String.valueOf(i+1), true, StrumentiMan.get(i).Width*ratiox, StrumentiMan.get(i).Height*ratioy, StrumentiMan.get(i).rotazione + StrumentiMan.get(i).RotazioneStrumento, StrumentiMan.get(i).Xpos*ratiox, StrumentiMan.get(i).Ypos*ratioy, false, false, 1,true);  
		      			 if (Rot > 0)
		      		      {
		      		      	Rot = Rot - ((float)1.9 * Rot);
		      		      } else {
		      		      	Rot = Rot + ((float) -1.9 * Rot);
		      		      }
		      			      			
		         		 if (Math.abs(Rot)<5)
		         		 {
		         			 Rot = 0;
		         			 StrumentiMan.get(i).StrumentoPremuto = false;
		         		 }
		         		StrumentiMan.get(i).rotazione  = Rot;
	      			} else if (StrumentiMan.get(i).Animazione.equals("Jmp"))
	      			{
	      				// Jmp shifts the sprite vertically by rotazione, forced negative, then
	      				// keeps 30 percent each frame: from 20 it draws at -20, then -6, and -1.8
	      				// is under 5, so the jump lasts two frames.
	      				if (StrumentiMan.get(i).rotazione > 0)
	 		      		 {
	 		      			 StrumentiMan.get(i).rotazione = StrumentiMan.get(i).rotazione * -1;
	 		      		 }
	      				
	 		      		Rot = StrumentiMan.get(i).rotazione;
	      				glengine.Animate(gl, String.valueOf(i+1), true, StrumentiMan.get(i).Width*ratiox, StrumentiMan.get(i).Height*ratioy, StrumentiMan.get(i).RotazioneStrumento, StrumentiMan.get(i).Xpos*ratiox , StrumentiMan.get(i).Ypos*ratioy +StrumentiMan.get(i).rotazione*ratioy , false, false, 1,true);  
			      			
			      		 
				      		      
				      		
				         		Rot = Rot - ((float)0.7*Rot);
				         		 
				         		 if (Math.abs(Rot)<5)
				         		 {
				         			 Rot = 0;
				         			 StrumentiMan.get(i).StrumentoPremuto = false;
				         			 
				         			 
				         		 }
				         		StrumentiMan.get(i).rotazione  = Rot;
	      				
		      			
	      				
	      			} else if (StrumentiMan.get(i).Animazione.equals("Zoom"))
	      			{
		      			 // Zoom shrinks the sprite about its centre: Rot -20 gives azoom 0.1 x
		      			 // (-20 / 15) = -0.133, about 87 percent size, with Xpos and Ypos moved in
		      			 // by half the lost size. Rot keeps 20 percent each frame, -20 then -4,
		      			 // and -0.8 ends it.
		      			 if (StrumentiMan.get(i).rotazione > 0)
		      			 {
		      				 StrumentiMan.get(i).rotazione = StrumentiMan.get(i).rotazione * -1;
		      			 }
		      			 Rot = StrumentiMan.get(i).rotazione;
		      			 float azoom = Zoom * (Rot/15);
		      			 glengine.Animate(gl, String.valueOf(i+1), true, StrumentiMan.get(i).Width*(1+azoom)*ratiox, StrumentiMan.get(i).Height*(1+azoom)*ratioy, 0 + StrumentiMan.get(i).RotazioneStrumento, (StrumentiMan.get(i).Xpos-(StrumentiMan.get(i).Width*(azoom/2)))*ratiox , (StrumentiMan.get(i).Ypos-(StrumentiMan.get(i).Height*(azoom/2)))*ratioy, false, false, 1,true);  
			      		 		
			      		 		Rot = Rot - ((float)0.8*Rot);
			         		 	if (Math.abs(Rot)<1)
			         		 	{
			         		 		Rot = 30;
			         		 		StrumentiMan.get(i).StrumentoPremuto = false;
			         		 	}
			         		 	StrumentiMan.get(i).rotazione  = Rot;
	      				 
	         		}
	      		} else
	      		{
	      			glengine.Animate(gl, String.valueOf(i+1), true, StrumentiMan.get(i).Width*ratiox, StrumentiMan.get(i).Height*ratioy, 0 + StrumentiMan.get(i).RotazioneStrumento, StrumentiMan.get(i).Xpos*ratiox , StrumentiMan.get(i).Ypos*ratioy, false, false, 1,true);  
	      		}
	      		
	      		
      		}
      	}
      	// Drawn after the slots, before the edit overlay and settings bar.
      	Bacchetta.Disegna(glengine);
      	
         		
      	
     		
      	//Simboli
		if (SettingsTop == 416 )
		{
			for (int ii=0;ii<StrumentiMan.size();ii++)
			{
				if (StrumentiMan.get(ii).Enabled)
				{
			 		if ((StrumentiMan.get(ii).Editing) & EditMode)
			 		{
			 			
			 			
			 			//Disegna il riquadro di selezione
			 			glengine.Animate(gl, "Box", true, StrumentiMan.get(ii).Width*ratiox, StrumentiMan.get(ii).Height*ratioy, 0f, StrumentiMan.get(ii).Xpos*ratiox , StrumentiMan.get(ii).Ypos*ratioy, false, false, 1,true);  
			 			
			 			float spost = 0f;
			 			if (((StrumentiMan.get(ii).Ypos * ratioy) +  -37*ratioy) < 0)
 	        		 	{
			 				spost = StrumentiMan.get(ii).Height * ratioy;
 	        		 	} else {
 	        		 		spost = -40*ratioy;
 	        		 	}
			 			
			 			
			 			//Disegna il menu dello strumento, il Sound Icon e il Trash
			 			glengine.Animate(gl, "MenuStrumento", true, 220f*ratiox, 40f*ratioy, 0f, StrumentiMan.get(ii).Xpos*ratiox , (StrumentiMan.get(ii).Ypos*ratioy)+(spost), false, false, 1,true);
			 			//SoundIcon
			 			glengine.Animate(gl, "BtnSoundChoose", true, 40f*ratiox, 40f*ratioy, 0f, StrumentiMan.get(ii).Xpos*ratiox , (StrumentiMan.get(ii).Ypos*ratioy)+(spost), false, false, 1,true);
			 			//Trash
			 			glengine.Animate(gl, "BtnDelete", true, 40f*ratiox, 40f*ratioy, 0f, (StrumentiMan.get(ii).Xpos*ratiox) + (180f*ratiox) , (StrumentiMan.get(ii).Ypos*ratioy)+(spost), false, false, 1,true);
			 	
			 			break;
			 		}
				}
	 		}
		}
 		
 		
 		
		//Pannello controlli
  		
 		glengine.Animate(gl, "SettingsBar", true, 800f*ratiox, 64f*ratioy, 0f, 0f * ratioy, SettingsTop*ratioy, false, false, 1,true);
 		 
 		// Controls are drawn only while the bar is open; closed at 457, only 23 of the bar's 64
 		// units lie inside the 480 design height.
 		if (SettingsTop == 416)
 		{	
 			
 			
 			
			// Drum set buttons 1 to 4 sit 50 units apart from x 10, with the current set's number
			// drawn yellow and the others red.
			if (!Loop & !EditMode){
				glengine.Animate(gl, "BtnDrumSet1", true, 50f*ratiox, 50f*ratioy, 0f, 10f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnDrumSet2", true, 50f*ratiox, 50f*ratioy, 0f, 60f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnDrumSet3", true, 50f*ratiox, 50f*ratioy, 0f, 110f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnDrumSet4", true, 50f*ratiox, 50f*ratioy, 0f, 160f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnXLWP", true, 50f*ratiox, 50f*ratioy, 0f, 360f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				
				if (CurrentDrumSet == 1)
				{
					glengine.DrawNumber(gl, "DigitGiallo", 1, 39f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} else 
				{
					glengine.DrawNumber(gl, "DigitRosso", 1, 39f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} 
				if (CurrentDrumSet == 2)
				{
					glengine.DrawNumber(gl, "DigitGiallo", 2, 92f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} else 
				{
					glengine.DrawNumber(gl, "DigitRosso", 2, 92f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} 
				if (CurrentDrumSet == 3)
				{
					glengine.DrawNumber(gl, "DigitGiallo", 3, 141f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} else 
				{
					glengine.DrawNumber(gl, "DigitRosso", 3, 141f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				}
				if (CurrentDrumSet == 4)
				{
					glengine.DrawNumber(gl, "DigitGiallo", 4, 191f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				} else 
				{
					glengine.DrawNumber(gl, "DigitRosso", 4, 191f*ratiox, 420f*ratioy - (SettingsTop)*ratioy,0.8f*ratiox, true);
				}
				
				
			}
 			
			// In edit mode the add and layout buttons appear and BtnEditOn takes BtnEditOff's
			// place at x 650; outside it, BtnEditOff shows only when not looping.
			if (EditMode)
			{
				
				
				glengine.Animate(gl, "BtnAddInstrument", true, 50f*ratiox, 50f*ratioy, 0f, 250f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnLayout", true, 50f*ratiox, 50f*ratioy, 0f, 350f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				
				glengine.Animate(gl, "BtnEditOn", true, 50f*ratiox, 50f*ratioy, 0f, 650f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				
			} else 
			{
				
				if (!Loop)
				{
					glengine.Animate(gl, "BtnEditOff", true, 50f*ratiox, 50f*ratioy, 0f, 650f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				}
			}	
			
			
			// While looping, the tempo buttons, rec and play states and the tempo are drawn; the
			// tempo turns yellow once SeqIndex passes 50, on steps 51 to 98.
			if (Loop)
 			{
				
				glengine.Animate(gl, "BtnMinus", true, 50f*ratiox, 50f*ratioy, 0f, 250f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				glengine.Animate(gl, "BtnPlus", true, 50f*ratiox, 50f*ratioy, 0f, 300f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				
				glengine.Animate(gl, "BtnLoopOn", true, 50f*ratiox, 50f*ratioy, 0f, 700f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				if (Recording)
				{
					glengine.Animate(gl, "BtnRecOn", true, 50f*ratiox, 50f*ratioy, 0f, 450f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				} else 
				{
					glengine.Animate(gl, "BtnRecOff", true, 50f*ratiox, 50f*ratioy, 0f, 450f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				}
				if (Playing)
				{
					glengine.Animate(gl, "BtnPlayOn", true, 50f*ratiox, 50f*ratioy, 0f, 400f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				} else 
				{
					glengine.Animate(gl, "BtnPlayOff", true, 50f*ratiox, 50f*ratioy, 0f, 400f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
				}
				if (SeqIndex > 50)
				{	
					glengine.DrawNumber(gl, "DigitGiallo", Metronomo, 400f*ratiox, 416f*ratioy - (SettingsTop)*ratioy,1.2f*ratiox, true);
				} else 
				{
					glengine.DrawNumber(gl, "DigitRosso", Metronomo, 400f*ratiox, 416f*ratioy - (SettingsTop)*ratioy,1.2f*ratiox, true);
				}
 				
			} else
			{
				glengine.Animate(gl, "BtnLoopOff", true, 50f*ratiox, 50f*ratioy, 0f, 700f*ratiox , 15f*ratioy+(SettingsTop*ratioy), false, false, 1,true);
			}
 			
 		} 		

 		Drawing = false;
    }

    

    /**
     * Runs again whenever the GL context is recreated, so the engine, audio and slots are reused
     * and only GL resources and the layout are loaded again.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	if (gl == null) return;
    	Log.i("Luca", "surface created");
    	if (glengine == null)
		{
    		glengine = new GLEngine();
		}
    	// Init uses Altezza, Larghezza and ratioy as they stand; on the first call these are the
    	// field defaults, since onSurfaceChanged has not run yet.
    	glengine.Init(gl,context,Altezza, Larghezza, ratioy);

		inimanager = new IniManager(context);
     
		// Skipped when the MainActivity constructor already created suoni.
		if (suoni==null)
		{
			suoni = new audiofactory();     		
			suoni.init(context,sounds);
		}
		
		// Empty rows, so the equals call in DoSequence finds text in every column 0.
		for(int i=0;i<sequencer.length;i++)
		{
			sequencer[i][0] = "";
		}

		// Slots must exist before a layout file is parsed into them. A recreated context keeps
		// them and reloads the current drum set.
		if (StrumentiMan.isEmpty()){initStrumenti();}
		ReadLayout("UserLayout" + CurrentDrumSet + ".txt",CurrentDrumSet);
		 
		// Textures STR1 to STR17, one per StrumentiBase type in its order.
		for (int i=0; i< StrumentiBase.length;i++)
		{
			glengine.loadGLTextures2(gl, "STR" + String.valueOf(i+1), null, StrumentiBase[i], true,true);
		}	
		// Every slot name 1 to 20 gets a texture: its type's when enabled, otherwise bongomini,
		// which ReadLayout replaces through ReloadGLTexturesSimple whenever a section sets a type.
		for (int i = 0; i < MaxNumStrumenti;i++)
			{
			if (StrumentiMan.get(i).Enabled){
				glengine.loadGLTextures2(gl, String.valueOf(i+1), null, StrumentiMan.get(i).TipoStrumento, true,true);
			} else 
			{
				glengine.loadGLTextures2(gl, String.valueOf(i+1), null, "bongomini", true,true);
			}
		}
		
		//Altre immagini
	    glengine.loadGLTextures2(gl, "Sfondo", null, "sfondodrums",false,false);
	    glengine.loadGLTextures2(gl, "Box", null, "box",true,true);
	    glengine.loadGLTextures2(gl, "SettingsBar", null, "settingsbar",true,true);
		
		 glengine.loadGLTextures2(gl, "MenuStrumento", null, "menustrumento", true,false);
		 
			 glengine.loadGLTextures2(gl, "BtnDrum", null, "tomtom",true,false);
			 glengine.loadGLTextures2(gl, "BtnBongo", null, "bongo",true,false);
			 glengine.loadGLTextures2(gl, "BtnLoopOn", null, "btnloopon",true,false);
			 glengine.loadGLTextures2(gl, "BtnLoopOff", null, "btnloopoff",true,false);
			 glengine.loadGLTextures2(gl, "BtnRecOn", null, "btnrecordon",true,false);
			 glengine.loadGLTextures2(gl, "BtnRecOff", null, "btnrecordoff",true,false);
			 glengine.loadGLTextures2(gl, "BtnPlayOn", null, "btnplayon",true,false);
			 glengine.loadGLTextures2(gl, "BtnPlayOff", null, "btnplayoff",true,false);
			
			 glengine.loadGLTextures2(gl, "BtnPlus", null, "btnplus",true,false);
			 glengine.loadGLTextures2(gl, "BtnMinus", null, "btnminus",true,false);
			 glengine.loadGLTextures2(gl, "BtnEditOn", null, "editoron",true,false);
			 glengine.loadGLTextures2(gl, "BtnEditOff", null, "editoroff",true,false);
			 glengine.loadGLTextures2(gl, "BtnSoundChoose", null, "btnsoundchoose",true,false);
			 glengine.loadGLTextures2(gl, "BtnDelete", null, "delete",true,false);
			 glengine.loadGLTextures2(gl, "BtnDrumSet1", null, "drumset",true,false);
			 glengine.loadGLTextures2(gl, "BtnDrumSet2", null, "drumset",true,false);
			 glengine.loadGLTextures2(gl, "BtnDrumSet3", null, "drumset",true,false);
			 glengine.loadGLTextures2(gl, "BtnDrumSet4", null, "drumset",true,false);
			 glengine.loadGLTextures2(gl, "BtnAddInstrument", null, "btnaddinstrument",true,false);
			 glengine.loadGLTextures2(gl, "BtnLayout", null, "btnlayout",true,false);
			 glengine.loadGLTextures2(gl, "BtnXLWP", null, "logoxlwp",true,false);
			 
			 // Two label fonts from the same face, yellow and red, which DrawNumber uses for the
			 // set numbers and the tempo.
			 glengine.AddLabelFont(gl, "DigitGiallo", "DS-DIGIT.TTF",255,255,0);
			 glengine.AddLabelFont(gl, "DigitRosso", "DS-DIGIT.TTF",255,0,0);
			 
		// Cleared only after every texture and font is in place.
		Loading = false;
		
    }
	
	

	
	
	//File Formati
	//Sezioni [n] con righe chiave=valore: TipoStrumento, Suono, Xpos, Ypos, Width, Height, Volume, Enabled, Animazione, RotazioneStrumento
	//ID incrementato che deve corrispondere, come il nome, allo sprite
	public void CaricaStrumenti(String Filename)
	{
	    	// Disables every slot first, so slots the file leaves out stay disabled, though their
	    	// other fields keep old values.
	    	AzzeraStrumenti();
	    	
	    	
	    	// Section counter: each bracketed line moves to the next slot in order, whatever
	    	// number is inside the brackets, and key lines before the first section are ignored.
	    	int StrumentiNum = -1;
	    	
	    	// A missing or unreadable asset is ignored, leaving every slot disabled; the selection
	    	// step at the end still runs.
	    	try {
	    	    AssetManager am = context.getAssets();
	    	    InputStream instream = am.open(Filename);
	    	    if (instream != null) {
	    	        InputStreamReader inputreader = new InputStreamReader(instream);
	    	        BufferedReader buffreader = new BufferedReader(inputreader);
	    	        String line;
	    	        String splitTokens[];
	    	        while (( line = buffreader.readLine()) != null) {
	    	  
	    	        	
	    	        	
	    	        	if (line.startsWith("[") & line.endsWith("]"))
	    	        	{
		    	    			StrumentiNum += 1;	    	        		
	    	        	} else 
	    	        	{
	    	        		if (StrumentiNum > -1)
	    	        		{
	    			    		// Key and value split on =; keys not listed below, such as Nome,
	    			    		// are skipped.
	    			    		splitTokens = line.split ("=");
	    			    		if (splitTokens.length > 0)
	    			    		{
	    			    			 // A TipoStrumento line also swaps the sprite texture of slot
	    			    			 // StrumentiNum + 1.
	    			    			 if (splitTokens[0].equals("TipoStrumento")){StrumentiMan.get(StrumentiNum).TipoStrumento = splitTokens[1];glengine.ReloadGLTexturesSimple(String.valueOf(StrumentiNum+1), splitTokens[1]);}									 
									 if (splitTokens[0].equals("Suono")){StrumentiMan.get(StrumentiNum).Suono = splitTokens[1];}  									 
									 if (splitTokens[0].equals("Xpos")){StrumentiMan.get(StrumentiNum).Xpos =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Ypos")){StrumentiMan.get(StrumentiNum).Ypos =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Width")){StrumentiMan.get(StrumentiNum).Width =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Height")){StrumentiMan.get(StrumentiNum).Height =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Volume")){StrumentiMan.get(StrumentiNum).Volume =Integer.valueOf(splitTokens[1]);}
									 
									 if (splitTokens[0].equals("Enabled")){StrumentiMan.get(StrumentiNum).Enabled =Boolean.valueOf(splitTokens[1]);}	
									 if (splitTokens[0].equals("Animazione")){StrumentiMan.get(StrumentiNum).Animazione =splitTokens[1];}	
									 if (splitTokens[0].equals("RotazioneStrumento")){StrumentiMan.get(StrumentiNum).RotazioneStrumento =Float.valueOf(splitTokens[1]);}									 
			    			    	}    	        			
	    	        		}
	    	        	}

	    	            
	    	        }
	    	}
	    	    
	    	    	
	    	    instream.close();
	    	} 
	    	catch (java.io.FileNotFoundException e) {
	    	    // Il file nn esiste
	    	} catch (IOException e) {
				
				
			}
	    // Whatever was loaded, slot 0 ends up selected, with its volume and sound list.
	    CleanEditStrumenti();
		SelezionaStrumento(0);
	 }
	
	
	//File Formati
	//Sezioni [n] con righe chiave=valore: TipoStrumento, Suono, Xpos, Ypos, Width, Height, Volume, Enabled, Animazione, RotazioneStrumento
	//ID incrementato che deve corrispondere, come il nome, allo sprite
	public void ReadLayout(String filename,int NumeroLayout)
	{
		    boolean FileTrovato = true;
		    // Same parsing as CaricaStrumenti, but from app-private storage, with a fallback to
		    // the bundled default when the file is absent.
		    AzzeraStrumenti();
	    	
	    	try {
		    	// openFileInput throws FileNotFoundException when the user file does not exist
		    	// yet, which leads to the default below.
		    	FileInputStream fis = context.openFileInput(filename);
		    	DataInputStream in = new DataInputStream(fis);
		        BufferedReader br = new BufferedReader(new InputStreamReader(in));
		        String strLine;
		        String splitTokens[];
		    	
		    	int StrumentiNum = -1;
		        try {
					while ((strLine = br.readLine()) != null)   {
				
						
						if (strLine.startsWith("[") & strLine.endsWith("]"))
			    		{
							StrumentiNum += 1;
						} else {
							if (StrumentiNum > -1)
			        		{

								splitTokens = strLine.split ("=");
					    		if (splitTokens.length > 0)
					    		{
					    			if (splitTokens[0].equals("TipoStrumento")){StrumentiMan.get(StrumentiNum).TipoStrumento = splitTokens[1];glengine.ReloadGLTexturesSimple(String.valueOf(StrumentiNum+1), splitTokens[1]);}									 
									 if (splitTokens[0].equals("Suono")){StrumentiMan.get(StrumentiNum).Suono = splitTokens[1];}  									 
									 if (splitTokens[0].equals("Xpos")){StrumentiMan.get(StrumentiNum).Xpos =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Ypos")){StrumentiMan.get(StrumentiNum).Ypos =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Width")){StrumentiMan.get(StrumentiNum).Width =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Height")){StrumentiMan.get(StrumentiNum).Height =Float.valueOf(splitTokens[1]);}
									 if (splitTokens[0].equals("Volume")){StrumentiMan.get(StrumentiNum).Volume =Integer.valueOf(splitTokens[1]);}
									 
									 if (splitTokens[0].equals("Enabled")){StrumentiMan.get(StrumentiNum).Enabled =Boolean.valueOf(splitTokens[1]);}	
									 if (splitTokens[0].equals("Animazione")){StrumentiMan.get(StrumentiNum).Animazione =splitTokens[1];}
									 if (splitTokens[0].equals("RotazioneStrumento")){StrumentiMan.get(StrumentiNum).RotazioneStrumento =Float.valueOf(splitTokens[1]);}
					    		}

			        		}
						}

					}
		        	fis.close();
				} catch (NumberFormatException e) {
					// A bad number or a read error stops parsing; slots read so far keep their
					// values and the rest stay disabled.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	} catch (FileNotFoundException e1) {
	    			FileTrovato = false;
					e1.printStackTrace();
					//Carica il layout di default in base al NumeroLayout
					
				} 
	    	
	    	// First use of set N: DefaultN.txt from the assets is loaded and saved as
	    	// UserLayoutN.txt, so later reads find the user file. NumeroLayout 0, used by
	    	// CaricaNuoviStrumenti, has no default and leaves every slot disabled.
	    	if (!FileTrovato)
	    	{
	    		if (NumeroLayout == 1)
	    		{
	    			CaricaStrumenti("Default1.txt");
	    			WriteLayout("UserLayout1.txt");
	    		}
	    		if (NumeroLayout == 2)
	    		{
	    			CaricaStrumenti("Default2.txt");
	    			WriteLayout("UserLayout2.txt");
	    		}
	    		if (NumeroLayout == 3)
	    		{
	    			CaricaStrumenti("Default3.txt");
	    			WriteLayout("UserLayout3.txt");
	    		}
	    		if (NumeroLayout == 4)
	    		{
	    			CaricaStrumenti("Default4.txt");
	    			WriteLayout("UserLayout4.txt");
	    		}
	    	}
	    	

		// Slot 0 is selected even when it is disabled.
		CleanEditStrumenti();
		SelezionaStrumento(0);
	 }
	
	/**
	 * Resets the current drum set to a bundled layout: posizione 0 to 3 picks Default1.txt to
	 * Default4.txt and saves it over the CurrentDrumSet user file, so posizione 2 with set 4
	 * writes Default3.txt into UserLayout4.txt.
	 */
	public void CaricaLayoutDefault(int posizione)
	{
		if (posizione ==0){CaricaStrumenti("Default1.txt");}
		if (posizione ==1){CaricaStrumenti("Default2.txt");}
		if (posizione ==2){CaricaStrumenti("Default3.txt");}
		if (posizione ==3){CaricaStrumenti("Default4.txt");}
		
		if (CurrentDrumSet == 1){WriteLayout("UserLayout1.txt");}
	   	if (CurrentDrumSet == 2){WriteLayout("UserLayout2.txt");}
	   	if (CurrentDrumSet == 3){WriteLayout("UserLayout3.txt");}
	   	if (CurrentDrumSet == 4){WriteLayout("UserLayout4.txt");}
			
		// The volume spot moves to slot 0, which CaricaStrumenti selected.
		VolX = 45*ratiox + (StrumentiMan.get(0).Xpos * ratiox);
		Voly = -37*ratioy + (StrumentiMan.get(0).Ypos * ratioy);
	}
	
	/**
	 * Copies app-private file Input to Output at the root of external storage in 1 KB blocks; any
	 * failure is only logged.
	 */
	public void CopyFile(String Input, String Output)
	{
		try 
		{	
			FileInputStream fis = context.openFileInput(Input);
	    	DataInputStream in = new DataInputStream(fis);
	    	
			

			File destinationFile = new File(Environment.getExternalStorageDirectory() + "/" + Output);
			FileOutputStream output = new FileOutputStream(destinationFile);
			byte[] buffer = new byte[1024];
			

            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ( (length=in.read(buffer))>0){
                    output.write(buffer,0,length);
            };
            output.close();
            in.close();
            
            
		}  
		catch (Exception e)
		{ Log.d("CopyFileFromAssetsToSD", e.getMessage()); }
	
		
	}
	
	/**
	 * Writes all MaxNumStrumenti slots, disabled ones included, as sections [1] to [20] in the
	 * format the readers parse, replacing the file, then copies it to external storage even after
	 * a failed write. Xpos, Ypos, Width, Height and Volume are cut to whole numbers while
	 * RotazioneStrumento keeps its fraction.
	 */
	public void WriteLayout(String filename)
	{
		FileOutputStream fos;
		try 
		{
			fos = context.openFileOutput(filename,Context.MODE_PRIVATE);  
			try {
				String Linea;
					for (int i=0; i< MaxNumStrumenti;i++)
					{
						Linea = "[" + String.valueOf(i+1) + "]" + "\n";
						fos.write(Linea.getBytes());
						// Nome is written, but neither reader parses it.
						Linea = "Nome=" + String.valueOf(i+1) + "\n";
						fos.write(Linea.getBytes());	
						
						Linea = "TipoStrumento=" + StrumentiMan.get(i).TipoStrumento  + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Suono=" + StrumentiMan.get(i).Suono  + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Xpos=" + ((int)StrumentiMan.get(i).Xpos) + "\n";	
						fos.write(Linea.getBytes());
						
						Linea = "Ypos=" + ((int) StrumentiMan.get(i).Ypos)  + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Width=" + ((int) StrumentiMan.get(i).Width) + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Height=" + ((int) StrumentiMan.get(i).Height)  + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Volume=" + ((int) StrumentiMan.get(i).Volume) + "\n";
						fos.write(Linea.getBytes());
						
						Linea ="Enabled=" + StrumentiMan.get(i).Enabled + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "Animazione=" + StrumentiMan.get(i).Animazione  + "\n";
						fos.write(Linea.getBytes());
						
						Linea = "RotazioneStrumento=" + StrumentiMan.get(i).RotazioneStrumento + "\n";
						fos.write(Linea.getBytes());	
					}	
					
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}   
		//Prova a copiare il file di testo nella sd
	    	CopyFile(filename,filename);
			
	}
	
	/**
	 * Builds exactly MaxNumStrumenti disabled slots named 1 to 20; suoni must already exist, since
	 * each slot takes that reference.
	 */
	public void initStrumenti()
	{
		for (int i = 0; i < MaxNumStrumenti;i++)
		{
			Strumento newstrumento = new Strumento();
			newstrumento.Suoni = suoni;
		
			newstrumento.rotazione   = 0f;
			newstrumento.StrumentoPremuto = false;
			newstrumento.XTouchOld = 0;
			newstrumento.YTouchOld = 0;
			StrumentiMan.add(newstrumento);
			StrumentiMan.get(i).Nome = String.valueOf(i+1);			
			StrumentiMan.get(i).Enabled= false;
		}
		
	}
	
	/**
	 * Disables every slot and leaves their other fields as they were; requires initStrumenti to
	 * have run.
	 */
	public void AzzeraStrumenti()
	{
		for (int i = 0; i < MaxNumStrumenti;i++)
		{
			StrumentiMan.get(i).Enabled= false;
		}
	}
	/**
	 * Pool size: onSurfaceCreated, WriteLayout and AzzeraStrumenti index StrumentiMan from 0 to
	 * MaxNumStrumenti - 1 directly.
	 */
	int MaxNumStrumenti = 20;
	/**
	 * 1-based number of the edited slot; every use subtracts 1, and the code here assigns only ii
	 * + 1 or a saved copy, so it stays within 1 to MaxNumStrumenti.
	 */
	int StrumentoInEditing = 1;
	
	int IDMiniSuonoIcona = R.raw.tomtommini;//Viene settato in AggiornaListaSuoni
	
	
	/**
	 * Receives the surface size in pixels and derives the scale from the 800x480 design space.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		Altezza = height;
		Larghezza = width;
		ratiox = Larghezza/800f;
		ratioy = Altezza/480f;
		VolWidth = 100*ratiox;
		VolHeight = 40 * ratioy;
		
		glengine.Init(gl,context,Altezza, Larghezza, ratioy);
		if (Bacchetta == null)
		{
			// Built only on the first call, so the stick keeps the ratiox and size of that call.
			Bacchetta = new DrumStick(glengine, ratiox, "1", width, height);
		}
	
		extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		
		
	}
	
	
	/**
	 * The 17 instrument types that can be added: AddInstrument(i) takes entry i, and texture STR(i
	 * + 1) shows it.
	 */
	public String[] StrumentiBase = {"bassdrum","cymbal1","cymbal2","cymbal3","cymbal4","cymbal5","hihat","rullante","tomtom","tamburo","bongo","tambourine","triangolo","conga","djembe","cowbell","woodblock"};
	/**
	 * Builds the resource id list and sound tables; context stays null here, and ReadLayout and
	 * CaricaStrumenti need it.
	 */
	Surface(){
			sounds = new int[] {
						R.raw.blockwood1,
						R.raw.blockwood2,
						R.raw.blockwood3,
						R.raw.blockwood4,
						R.raw.blockwood5,
						R.raw.cymbals1,
						R.raw.cymbals2,
						R.raw.cymbals3,
						R.raw.cymbals4,
						R.raw.cymbals5,
						R.raw.cymbals6,
						R.raw.cymbals7,
						R.raw.cymbals8,
						R.raw.cymbals9,
						R.raw.cymbals10,
						R.raw.cymbalcrash,
						R.raw.cymbalcrash1,
						R.raw.cymbalcrash2,
						R.raw.cymbalcrash3,
						R.raw.cymbalcrash4,
						R.raw.cymbalcrash5,
						R.raw.cymbalcrash6,
						R.raw.cymbalcrash7,
						R.raw.cymbalcrash8,
						R.raw.cymbalcrash9,
						R.raw.cymbalcrash10,
						R.raw.djembe1,
						R.raw.djembe2,
						R.raw.djembe3,
						R.raw.hihat1,
						R.raw.hihat2,
						R.raw.hihat3,
						R.raw.hihat4,
						R.raw.hihat5,
						R.raw.hihat6,
						R.raw.hihat7,
						R.raw.hihat8,
						R.raw.hihat9 , 
						R.raw.hihat10,
						R.raw.kickdrum1,
						R.raw.kickdrum2,
						R.raw.kickdrum3,
						R.raw.kickdrum4,
						R.raw.kickdrum5,
						R.raw.kickdrum6 ,
						R.raw.kickdrum7,
						R.raw.kickdrum8,
						R.raw.kickdrum9,
						R.raw.kickdrum10,
						R.raw.snaredrum1,
						R.raw.snaredrum2,
						R.raw.snaredrum3 ,
						R.raw.snaredrum4,
						R.raw.snaredrum5,
						R.raw.snaredrum6,
						R.raw.snaredrum7,
						R.raw.snaredrum8,
						R.raw.snaredrum9,
						R.raw.snaredrum10,
						R.raw.timpano1,
						R.raw.timpano2,
						R.raw.timpano3,
						R.raw.timpano4,
						R.raw.timpano5,
						R.raw.timpano6,
						R.raw.timpano7,
						R.raw.timpano8,
						R.raw.timpano9,
						R.raw.timpano10   ,
						R.raw.timpano11    ,
						R.raw.timpano12    ,
						R.raw.tomtomdrum1,
						R.raw.tomtomdrum2,
						R.raw.tomtomdrum3   ,
						R.raw.tomtomdrum4,
						R.raw.tomtomdrum5 ,
						R.raw.tomtomdrum6 ,
						R.raw.tomtomdrum7    ,
						R.raw.tomtomdrum8     ,
						R.raw.tomtomdrum9 ,
						R.raw.tomtomdrum10  ,
						R.raw.triangle1,
						R.raw.triangle2,
						R.raw.triangle3 ,
						R.raw.triangle4 ,
						R.raw.triangle5,
						R.raw.triangle6,
						R.raw.triangle7,
						R.raw.triangle8,
						R.raw.triangle9 ,
						R.raw.triangle10,
						R.raw.bongo1,
						R.raw.bongo2,
						R.raw.bongo3,
						R.raw.bongo4,
						R.raw.bongo5,
						R.raw.bongo6,
						R.raw.bongo7,
						R.raw.bongo8,
						R.raw.bongo9,
						R.raw.bongo10,
						R.raw.cowbell1,
						R.raw.cowbell2,
						R.raw.cowbell3,
						R.raw.cowbell4,
						R.raw.cowbell5,
						R.raw.cowbell6,
						R.raw.cowbell7,
						R.raw.cowbell8,
						R.raw.cowbell9,
						R.raw.cowbell10,
						R.raw.conga1,
						R.raw.conga2,
						R.raw.conga3,
						R.raw.conga4,
						R.raw.conga5,
						R.raw.conga6,
						R.raw.conga7,
						R.raw.conga8,
						R.raw.conga9,
						R.raw.conga10,
						R.raw.tambourine1,
						R.raw.tambourine2,
						R.raw.tambourine3,
						R.raw.tambourine4,
						R.raw.tambourine5,
						R.raw.tambourine6,
						R.raw.tambourine7,
						R.raw.tambourine8,
						R.raw.tambourine9,
						R.raw.tambourine10,
						};
			// Row counts bound CambiaSuonoStrumento's Indice: 5 for woodblock, 3 for djembe, 12
			// for timpano, 20 shared by the cymbals and 10 for each other table.
			SuoniWoodBlock = new String[][]{{"blockwood1","WoodBlock 1"},{"blockwood2","WoodBlock 2"},
											{"blockwood3","WoodBlock 3"},{"blockwood4","WoodBlock 4"},
											{"blockwood5","WoodBlock 5"}};	
			
			SuoniDjembe = new String[][]{{"djembe1","Djembe 1"},{"djembe2","Djembe 2"},
										{"djembe3","Djembe 3"}};
				
				
			SuoniTomTom = new String[][]{{"tomtomdrum1","TomTom 1"},{"tomtomdrum2","TomTom 2"},{"tomtomdrum3","TomTom 3"},
										{"tomtomdrum4","TomTom 4"},{"tomtomdrum5","TomTom 5"},{"tomtomdrum6","TomTom 6"},
										{"tomtomdrum7","TomTom 7"},{"tomtomdrum8","TomTom 8"},{"tomtomdrum9","TomTom 9"},
										{"tomtomdrum10","TomTom 10"}};
				
			SuoniCymbal = new String[][]{{"cymbals1","Cymbal 1"},{"cymbals2","Cymbal 2"},{"cymbals3","Cymbal 3"},
										{"cymbals4","Cymbal 4"},{"cymbals5","Cymbal 5"},{"cymbals6","Cymbal 6"},
										{"cymbals7","Cymbal 7"},{"cymbals8","Cymbal 8"},{"cymbals9","Cymbal 9"},
										{"cymbals10","Cymbal 10"},{"cymbalcrash1","Cymbal Crash 1"},{"cymbalcrash2","Cymbal Crash 2"},
										{"cymbalcrash3","Cymbal Crash 3"},{"cymbalcrash4","Cymbal Crash 4"},{"cymbalcrash5","Cymbal Crash 5"},
										{"cymbalcrash6","Cymbal Crash 6"},{"cymbalcrash7","Cymbal Crash 7"},{"cymbalcrash8","Cymbal Crash 8"},
										{"cymbalcrash9","Cymbal Crash 9"},{"cymbalcrash10","Cymbal Crash 10"}};
				
			SuoniCowBell = new String[][]{{"cowbell1","CowBell 1"},{"cowbell2","CowBell 2"},{"cowbell3","CowBell 3"},
											{"cowbell4","CowBell 4"},{"cowbell5","CowBell 5"},{"cowbell6","CowBell 6"},
											{"cowbell7","CowBell 7"},{"cowbell8","CowBell 8"},{"cowbell9","CowBell 9"},
											{"cowbell10","CowBell 10"}};
					
			SuoniConga = new String[][]{{"conga1","Conga 1"},{"conga2","Conga 2"},{"conga3","Conga 3"},
										{"conga4","Conga 4"},{"conga5","Conga 5"},{"conga6","Conga 6"},
										{"conga7","Conga 7"},{"conga8","Conga 8"},{"conga9","Conga 9"},
										{"conga10","Conga 10"}};
					
			SuoniTambourine = new String[][]{{"tambourine1","Tambourine 1"},{"tambourine2","Tambourine 2"},{"tambourine3","Tambourine 3"},
											{"tambourine4","Tambourine 4"},{"tambourine5","Tambourine 5"},{"tambourine6","Tambourine 6"},
											{"tambourine7","Tambourine 7"},{"tambourine8","Tambourine 8"},{"tambourine9","Tambourine 9"},
											{"tambourine10","Tambourine 10"}};
				
			SuoniRullante = new String[][]{{"snaredrum1","Snare Drum 1"},{"snaredrum2","Snare Drum 2"},{"snaredrum3","Snare Drum 3"},
											{"snaredrum4","Snare Drum 4"},{"snaredrum5","Snare Drum 5"},{"snaredrum6","Snare Drum 6"},
											{"snaredrum7","Snare Drum 7"},{"snaredrum8","Snare Drum 8"},{"snaredrum9","Snare Drum 9"},
											{"snaredrum10","Snare Drum 10"}};
					
			SuoniBongo = new String[][]{{"bongo1","Bongo 1"},{"bongo2","Bongo 2"},{"bongo3","Bongo 3"},
										{"bongo4","Bongo 4"},{"bongo5","Bongo 5"},{"bongo6","Bongo 6"},
										{"bongo7","Bongo 7"},{"bongo8","Bongo 8"},{"bongo9","Bongo 9"},
										{"bongo10","Bongo 10"}};
				
			
			SuoniKickDrum = new String[][]{{"kickdrum1","Kick Drum 1"},{"kickdrum2","Kick Drum 2"},{"kickdrum3","Kick Drum 3"},
											{"kickdrum4","Kick Drum 4"},{"kickdrum5","Kick Drum 5"},{"kickdrum6","Kick Drum 6"},
											{"kickdrum7","Kick Drum 7"},{"kickdrum8","Kick Drum 8"},{"kickdrum9","Kick Drum 9"},
											{"kickdrum10","Kick Drum10"} };	
				
			SuoniHiHat = new String[][]{{"hihat1","Hit-Hat 1"},{"hihat2","Hit-Hat 2"},{"hihat3","Hit-Hat 3"},
										{"hihat4","Hit-Hat 4"},{"hihat5","Hit-Hat 5"},{"hihat6","Hit-Hat 6"},
										{"hihat7","Hit-Hat 7"},{"hihat8","Hit-Hat 8"},{"hihat9","Hit-Hat 9"},
										{"hihat10","Hit-Hat 10"}};	
				
			SuoniTimpano = new String[][]{{"timpano1","Timbal 1"},{"timpano2","Timbal 2"},{"timpano3","Timbal 3"},
										{"timpano4","Timbal 4"},{"timpano5","Timbal 5"},{"timpano6","Timbal 6"},
										{"timpano7","Timbal 7"},{"timpano8","Timbal 8"},{"timpano9","Timbal 9"},
										{"timpano10","Timbal 10"},{"timpano11","Timbal 11"},{"timpano12","Timbal 12"}};				
				
			SuoniTriangolo = new String[][]{{"triangle1","Triangle 1"},{"triangle2","Triangle 2"},{"triangle3","Triangle 3"},
											{"triangle4","Triangle 4"},{"triangle5","Triangle 5"},{"triangle6","Triangle 6"},
											{"triangle7","Triangle 7"},{"triangle8","Triangle 8"},{"triangle9","Triangle 9"},
											{"triangle10","Triangle 10"}	};			

}
	
	/**
	 * Order matters: this() builds sounds, context must be set before audiofactory.init, and the
	 * Sequencer is given the audiofactory just created.
	 */
	Surface(MainActivity activity){
		this();
		context = activity;
		suoni = new audiofactory();
		suoni.init(context, sounds);
		sequencerEventi = new Sequencer(activity, suoni);
	}
	
	/**
	 * Pinch baseline from ACTION_POINTER_DOWN: the finger distance and the edited slot's size at
	 * that moment.
	 */
	float Distanza;
	float WidthStart;
	float HeightStart;
	
	/**
	 * Sets the volume, 0 to 100, of the instrument being edited.
	 */
	public void CambiaVolumeStrumento(int volume)
	{
		StrumentiMan.get(StrumentoInEditing-1).Volume = volume;
	}
	
	public void StartSequencer(boolean avvia)
	{
		// The sequencer gets its own list holding the same Strumento objects, so later changes to
		// StrumentiMan's membership do not reach it, while changes to a slot's fields do.
		sequencerEventi.StartPlaying(new LinkedList<Strumento>(StrumentiMan));
	}
	
	public void PauseSequencer(boolean pausa)
	{
		sequencerEventi.PausePlaying();
	}
	
	public void StopSequencer(boolean ferma)
	{
		sequencerEventi.StopPlaying();
	}
	
	public void StartRecording(boolean registra)
	{
		sequencerEventi.StartRecording();
	}
	
	public void StopRecording(boolean ferma)
	{
		sequencerEventi.StopRecording();
	}
	
	public void SetLoop(boolean loop)
	{
		// Written straight to the sequencer's field.
		sequencerEventi.loop = loop;
	}
	
	public void PlayBacchetta(float x, float y)
	{
		// Needs Bacchetta, which exists only after the first onSurfaceChanged.
		Bacchetta.Colpisci(x, y);
	}
	
	/**
	 * Closes the open settings bar, as its own toggle does. Returns false when it was closed.
	 */
	public boolean OnBackPressed()
	{
		if (SettingsTop == 416)
		{
			SettingsTop = 457;
			EditMode = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Adds an instrument of the type StrumentiBase[i].
	 */
	public void AddInstrument(int i)
	{
		// CreateNewInstrument leaves the new slot selected, so CambiaTipoStrumento retypes it,
		// gives it the new type's first sound and saves the set again.
		CreateNewInstrument();
		CambiaTipoStrumento(StrumentiBase[i]);
	}
	
	public void CambiaSuono(String suono)
	{
		StrumentiMan.get(StrumentoInEditing-1).SetSound(suono);
	}
	
	public void PlayPreview(String suono)
	{
		suoni.Playsound(suono, 1);
	}
	
	public void ADDSoundFX(String suono)
	{
		suoni.ADDSoundFX(suono);
	}
	
	public void Playsound2(String traccia, float volume)
	{
		// Plays the track through audiofactory, then sets both channel gains of suoni.mp to
		// volume.
		suoni.Playsound2(traccia, false);
		suoni.mp.setVolume(volume, volume);
	}
	
	/**
	 * Plays an audio file of the device in the player that onPause pauses.
	 */
	public void Playsound2Mp3(String path, float volume)
	{
		// The previous player is released before it is replaced.
		if (suoni.mp != null)
		{
			suoni.mp.release();
		}
		suoni.mp = new MediaPlayer();
		try {
			suoni.mp.setDataSource(path);
			// prepare is synchronous; on an IOException the method returns without starting,
			// leaving the unprepared player in suoni.mp.
			suoni.mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// MediaPlayer.setVolume takes left and right gains from 0 to 1; both get the same value.
		suoni.mp.setVolume(volume, volume);
		suoni.mp.start();
	}
	
	/**
	 * Source "Default" loads the bundled layout drumset; another source reads the saved layout
	 * file drumset.
	 */
	public void CaricaNuoviStrumenti(String drumset, String Source)
	{
		if (Source.equals("Default"))
		{
			CaricaStrumenti(drumset);
		} else
		{
			// Layout number 0 matches no default, so a missing file leaves every slot disabled.
			ReadLayout(drumset, 0);
		}
	}

	public void onPause() {
		
		Log.i("Luca", "surface paused");
		
		// Pausing drops the recorded loop steps and calls Stopsound2 on the audio player.
		for (int ii=0;ii<sequencer.length;ii++)
		{
			sequencer[ii][0] = "";
		}
		Paused = true;
		suoni.Stopsound2();
		
	}
	
	public void onResume() {
		Log.i("Luca", "surface resumed");
		// Only the flag changes; nothing is reloaded here.
		Paused = false;
		
	}

}
