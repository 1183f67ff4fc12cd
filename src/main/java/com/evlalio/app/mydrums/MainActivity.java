/*
 * The main drum screen. It hosts a GLSurfaceView drawn by the Surface renderer and wires the
 * transport buttons, loop buttons and volume bar to Surface methods, with many actions depending
 * on the sequencer status strings "Playing", "Recording" and "Pause". mHandler drives two
 * repeating loops on the UI thread: render requests every 50 ms and DoSequence ticks whose
 * interval depends on Metronomo. mHandlerRec blinks the record indicator while recording. Ads are
 * set up and the banner is kept visible only while Applicazione.piena is false. Results from the
 * media picker (request 1) and ChooseAppTracks (request 2) start playback.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.idteam.motore.MainMenuAdapter;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class MainActivity extends Activity 
{	
	public Handler mHandler = new Handler();
	Handler mHandlerRec = new Handler();
	private GLSurfaceView view;
	private Surface Applicazione;
	Context context;
	
	ImageView BtnPlay;
	ImageView BtnPause;
	ImageView BtnStop;
	ImageView BtnRecordUp;
	ImageView BtnRecordDown;
	ImageView CloseView;
	ImageView BtnLoopOn;
	ImageView BtnLoopOff;
	TextView TitoloScelta;
	TextView lbMusicPosition;
	
	/**
	 * These match the values of View.GONE (8) and View.VISIBLE (0), so they can be passed straight
	 * to setVisibility.
	 */
	int GONE = 8;
	int VISIBLE = 0;
	
	SeekBar VolumeStrumento;
	
	boolean RecButtonOn = false;
	boolean isAppInstalled = false;
	
	/**
	 * Holds the latest seek bar progress. It reaches Surface only when the user releases the bar.
	 */
	int Volume = 100;
		
	
	public AdView mAdView;		    
	 AdRequest request;
	
	/**
	 * When set, the next Recording tick stops the blinking, hides the indicator and clears the
	 * flag.
	 */
	static boolean StopRecording = false;
	
	MainMenuAdapter menuAdapter;
	static final String adcode = "YOUR_AD_UNIT_ID";
	
	static final String SHARED_PREFS_NAME = "DrumsSettingsFull";
	
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	
	LinearLayout LayoutBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		System.runFinalization();
		
		// The editor is kept so AddHomeLink can write to the same private preferences file.
		mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE); 
		mPrefsEditor = mPrefs.edit();
				
		context = this;
		
		setContentView(R.layout.main2);
		
		//Titolo Scelta strumento,Suono,Preset
		TitoloScelta = (TextView)findViewById(R.id.lbChooseTitle);
		TitoloScelta.setText("---");
		
		//lb Music Position
		lbMusicPosition = (TextView)findViewById(R.id.lbMusicPosition);
		lbMusicPosition.setText("00:00:00");
		
		//LayoutBanner
		BtnRecordUp = (ImageView)findViewById(R.id.btnRecUp);
		LayoutBanner = (LinearLayout)findViewById(R.id.LayoutBanner);
		
				
		//GLSurfaceView
		view = new GLSurfaceView(this);
		
		view = (GLSurfaceView)findViewById(R.id.glSurface);
		
		// Surface is created before the ad setup because its piena flag decides whether any ads
		// are loaded.
		Applicazione = new Surface(this);
		if (!Applicazione.piena)
		{
			
			AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
			AdBuddiz.cacheAds(this);  // this = current Activity
		}
		view.setRenderer(Applicazione);
		// Must follow setRenderer. With WHEN_DIRTY, frames are drawn only when requestRender is
		// called, which the Disegna runnable does.
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		
        if (!Applicazione.piena)
		{
	        // Create the adView
			mAdView =(AdView) this.findViewById(R.id.adView);
	        
			AdRequest adRequest = new AdRequest.Builder().build();
	        // Start loading the ad in the background.
	        mAdView.loadAd(adRequest);	       
	        
		}
        
        CloseView = new ImageView(this);
        
        CloseView.setImageResource(R.drawable.btncloseadv);
        // The height is 35 dp in pixels, for example 70 px at density 2.0. A weight of 0 keeps the
        // icon from stretching in the banner row.
        CloseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getPx(35),0));
       
        // Tapping the close icon opens a dialog in which button2 opens a store page through
        // OpenADV and button1 only dismisses the dialog.
        CloseView.setOnClickListener(new View.OnClickListener()
    	{
	    		public void onClick(View v)
	    	    {
	    			 Dialog dialog = new Dialog(context);
	    		      dialog.setContentView(R.layout.full);
	    		      
					  Button dialogButtonok = (Button) dialog.findViewById(R.id.button2);				  
					  dialogButtonok.setOnClickListener(new View.OnClickListener()
					  {
						    @Override
						    public void onClick(View v)
						    {
						    	OpenADV("https://play.google.com/store/apps/details?id=com.evlalio.app.mydrums");
						    }
				      });
					  
				  
			    	  Button dialogButtonno = (Button) dialog.findViewById(R.id.button1);
				      // if decline button is clicked, close the custom dialog
				      dialogButtonno.setOnClickListener(new View.OnClickListener()
				      {
				          @Override
				          public void onClick(View v)
				          {
				        	  // Close dialog
				        	  dialog.dismiss();
				          }
				      });
				      dialog.show();
	    	    }
    	});
        LayoutBanner.addView(CloseView);
        
        //Volume Bar
        		VolumeStrumento = (SeekBar)findViewById(R.id.VolumeBar);
        		// The volume is sent only on release, so dragging just updates the Volume field
        		// and Surface receives the final value once.
        		VolumeStrumento.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        		{
        	         @Override
        	         public void onStopTrackingTouch(SeekBar seekBar)
        	         {
        	        	 Applicazione.CambiaVolumeStrumento(Volume);
        	         }
        	         @Override
        	         public void onStartTrackingTouch(SeekBar seekBar) {            
        	         }
        	         @Override
        	         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        	         {
        	        	 Volume = progress;  
        	         }
        		});
        
        //Button Play
        BtnPlay = (ImageView)findViewById(R.id.btpPlay);
        BtnPlay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Applicazione.StartSequencer(true);
            }
        });
      
        //ButtonPause
        BtnPause = (ImageView)findViewById(R.id.btnPause);
        BtnPause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Pause does nothing unless the sequencer is playing.
            	if (Applicazione.sequencerEventi.GetStatus().equals("Playing"))
            	{
            		Applicazione.PauseSequencer(true);
            	}
            }
        });
        
        //Button Stop
        BtnStop = (ImageView)findViewById(R.id.btnStop);
        BtnStop.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// While recording, Stop ends the recording and the blinking. While playing or
            	// paused, it stops the sequencer. In any other status it does nothing.
            	if (Applicazione.sequencerEventi.GetStatus().equals("Recording"))
            	{
            		Applicazione.StopRecording(true);
            		mHandlerRec.removeCallbacks(Recording);
            		BtnRecordUp.setVisibility(GONE);
            	}
            	else if (Applicazione.sequencerEventi.GetStatus().equals("Playing"))
            	{
            		Applicazione.StopSequencer(true);
            	}
            	else if (Applicazione.sequencerEventi.GetStatus().equals("Pause"))
            	{
            		Applicazione.StopSequencer(true);
            	}
            }
        });
             
        //Button Recording Up
        BtnRecordUp = (ImageView)findViewById(R.id.btnRecUp);
        // Starts hidden, and only the Recording runnable makes it visible.
        BtnRecordUp.setVisibility(GONE);
        BtnRecordUp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Applicazione.StopRecording(true);
      		    mHandlerRec.removeCallbacks(Recording);
      		  	BtnRecordUp.setVisibility(GONE);
            }
        });
        
        //Button Recording Down
        BtnRecordDown = (ImageView)findViewById(R.id.btnRecDown);
        BtnRecordDown.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Toggles recording. On start, the first blink is posted after 100 ms. On stop,
            	// any pending blink is removed and the indicator is hidden.
            	if (!Applicazione.sequencerEventi.GetStatus().equals("Recording"))
            	{
	        		Applicazione.StartRecording(true);
      		    	mHandlerRec.postDelayed(Recording,100);
      		    	BtnRecordUp.setVisibility(GONE);
            	}
            	else
            	{
            		Applicazione.StopRecording(true);
	        		mHandlerRec.removeCallbacks(Recording);
	        		BtnRecordUp.setVisibility(GONE);
            	}
            	
            }
        });
        
        //Loop OFF
        BtnLoopOff = (ImageView)findViewById(R.id.btnLoopOff);
        // Turning loop on hides the Off button, and turning loop off shows it again. BtnLoopOn's
        // own visibility is never changed here.
        BtnLoopOff.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Applicazione.SetLoop(true);
            	BtnLoopOff.setVisibility(GONE);
            }
        });
        
        //Loop ON
        BtnLoopOn = (ImageView)findViewById(R.id.btnLoopOn);
        BtnLoopOn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Applicazione.SetLoop(false);
            	BtnLoopOff.setVisibility(VISIBLE);
            }
        });
        
        // HideBanner acts only when piena is true, so the whole banner row is hidden only in that
        // case.
        if (Applicazione.piena)
        {
        	HideBanner();
        }
        	
        //Richiama Funzione Di Disegno
        mHandler.postDelayed(Disegna,1000);
        mHandler.postDelayed(mSequencer,1000);
    
        // Imposta controllo del Volume a Traccia Musicale
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AddHomeLink();
        
	}
	
	/**
	 * The GL view's bounds in its parent's coordinates.
	 */
	public Rect getActiveAreaDimensions ()
	{
	    return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}
	
	/**
	 * The vertical margin is the banner height, which is 0 until layout has run or while the
	 * banner is GONE.
	 */
	public Point getMargins ()
	{
		return new Point(0, LayoutBanner.getHeight());
	}
	
	/**
	 * Converts dp to px with rounding half up: 35 dp at density 1.5 gives (int)(52.5 + 0.5) = 53.
	 */
	public int getPx(int dimensionDp) 
	{
	    float density = getResources().getDisplayMetrics().density;
	    return (int) (dimensionDp * density + 0.5f);
	}
	
	
	/**
	 * A new frame is requested only while Drawing is false. Setting the flag first keeps requests
	 * from piling up until it is cleared again. The check repeats every 50 ms, so there are at
	 * most 20 requests per second.
	 */
	private Runnable Disegna = new Runnable()
	{
		public void run()
		{										
			if (!Applicazione.Drawing)
			{
				Applicazione.Drawing = true;
				view.requestRender();
			}
			mHandler.postDelayed(this,50); 
		}
	};
	
	
	// Steps the loop of the settings bar, as OpenglActivity does.
	private Runnable mSequencer = new Runnable()
	{
		public void run()
		{
			Applicazione.DoSequence();
			// The delay is integer 4800/Metronomo ms, for example 40 ms at 120. Metronomo must be
			// nonzero, since integer division by zero throws ArithmeticException.
			mHandler.postDelayed(this,4800/Applicazione.Metronomo);
		}
	};
	
	/**
	 * Flips the indicator's visibility every 600 ms while recording, so it is hidden when
	 * RecButtonOn is true and shown when it is false.
	 */
	private Runnable Recording = new Runnable()
	{
		public void run()
		{										
			if (StopRecording)
			{
				StopRecording = false;
				mHandlerRec.removeCallbacks(Recording);
				BtnRecordUp.setVisibility(GONE);
			}
			else
			{
				// blink the record button
				RecButtonOn = !RecButtonOn;
				if (RecButtonOn)
				{
					BtnRecordUp.setVisibility(GONE);
				}
				else
				{
					BtnRecordUp.setVisibility(VISIBLE);
				}
				mHandlerRec.postDelayed(this,600);
			}
		}
	};

	/**
	 * On first run, stores isAppInstalled = true. commit writes synchronously, so later launches
	 * read true and skip the write.
	 */
	public void AddHomeLink()
	{
		isAppInstalled = mPrefs.getBoolean("isAppInstalled", false);
		if (!isAppInstalled)
		{
			mPrefsEditor.putBoolean("isAppInstalled", true);
			mPrefsEditor.commit();
		}
	}
		
	public void ShowBanner()
	{
		// The banner row is shown only when ads are in use.
		if (Applicazione != null && !Applicazione.piena)
		{
			LayoutBanner.setVisibility(VISIBLE);
		}
	}
	
	public void HideBanner()
	{
		// Hides the banner row only when piena is true, the opposite condition to ShowBanner.
		if (Applicazione != null && Applicazione.piena)
		{
			LayoutBanner.setVisibility(GONE);
		}
	}
	public void ShowBanner2()
	{
		// ShowBanner2 and HideBanner2 toggle just the ad view, and only when piena is false.
		if (Applicazione != null && !Applicazione.piena)
		{
			mAdView.setVisibility(VISIBLE);
		}
	}
	
	public void HideBanner2()
	{
		if (Applicazione != null && !Applicazione.piena)
		{
			mAdView.setVisibility(GONE);
		}
	}
	
	/**
	 * Touches go to Surface only when it accepts them and is not loading. Otherwise they are
	 * consumed by returning true, so nothing else handles them.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{	 		
		if (Applicazione.TouchEnabled && !Applicazione.Loading)
		{
			return Applicazione.onTouchEvent(event);
		}
		else
		{
			return true;
		}
	}
	
	public void SetChooseTitle(final String titolo)
	{
		TitoloScelta.setText(titolo);
	}
	
	public void SetTextMusicPosition(String testo)
	{
		lbMusicPosition.setText(testo);
	}
	
	public void OpenADV(String Link)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the link open in a separate task from this activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(Link));
		context.startActivity(i);
	}
	
	@Override
	public void onBackPressed()
	{ 
		Log.i("Dario", "DAR onBackPressed = ");
		// Surface gets the back press first. Only when it returns false is the exit confirmation
		// shown, and YES ends the whole process with System.exit(0).
		if (!Applicazione.OnBackPressed())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Confirm");
	    	builder.setMessage("Are you sure To Exit?");
	    	
	    	builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
	    	{
	    	    public void onClick(DialogInterface dialog, int which){
	    	    	dialog.dismiss();
	    	    	System.exit(0);
	    	    }
	    	});
	    	builder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event)
				{
					boolean handled = false;
			        // Releasing the back key cancels the dialog, unless the key press was itself
			        // canceled.
			        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&!event.isCanceled()) {
			        	arg0.cancel();
			            handled = true;
			        }
			        return handled;
				}
			});
	    	
	    	builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        dialog.dismiss();
	    	    }
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    }
	}
	
	public void AddNewInstrument(int indice)
	{		
		Applicazione.AddInstrument(indice);
	}
	
	public void ChangeSound(String suono)
	{		
		Applicazione.CambiaSuono(suono);
	}
	
	public void PlayPreview(String suono)
	{		
		Applicazione.PlayPreview(suono);
	}
	
	public void OpenMusic(String musica)
	{
		// The volume here is 0.5, lower than the 0.8 used when a track comes back from the picker
		// screens.
		Applicazione.Playsound2(musica, 0.5f);
	}
	
	public void ShowListaMusiche()
	{
		 Intent in = new Intent(this, ChooseAppTracks.class);
		 // Request code 2 is what onActivityResult uses to read the "Music" extra from
		 // ChooseAppTracks.
		 startActivityForResult(in, 2); 	
	}
	
	public void ADDSoundFX(String suono)
	{
		Applicazione.ADDSoundFX(suono);
	}
	
	public void CaricaStrumenti(String drumset, String Source)
	{
		Applicazione.CaricaNuoviStrumenti(drumset, Source);
	}
	
	public void PlayBacchetta(float x, float y)
	{
		Applicazione.PlayBacchetta(x, y);
	}
	
	public void selectAudioTrack()
	{
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	    // Request code 1 marks a device audio pick, which onActivityResult turns into a file path.
	    startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Choosing is reset to the string "null" for any OK result, whichever picker returned it.
	    if (resultCode == Activity.RESULT_OK)
	    {
	    	Applicazione.Choosing = "null";
	    	if (requestCode == 1)
	    	{
		        //user selected the music
		        Uri uri = data.getData();
		        Applicazione.Playsound2Mp3(getRealPathFromURI(this, uri), 0.8f);
	    	}
	    	if (requestCode == 2)
	    	{
	    		String musica = data.getExtras().getString("Music");
	    		// ChooseAppTracks returns "null" from its back button, so playback is skipped in
	    		// that case.
	    		if (!musica.equals("null"))
	    		{
	    			Applicazione.Playsound2(musica, 0.8f);
	    		}
	    	}
	    }

	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * MediaStore.Images.Media.DATA names the same shared data column as the audio table, so it
	 * also yields an audio file's path. Only the first row is read, and the cursor is closed in
	 * the finally block even if a read throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri)
	{
	    Cursor cursor = null;
	    try {
	        String[] proj = { MediaStore.Images.Media.DATA };
	        cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    } finally {
	        if (cursor != null)
	        {
	            cursor.close();
	        }
	    }
	}
	
	@Override
    public void onResume()
	{
        super.onResume();
        
    }
	
	@Override
	public void onPause()
	{
		// Surface is paused before the activity's own pause handling runs.
		Applicazione.onPause();
		super.onPause();
		
	}
	
	@Override
	public void onDestroy()
	{
		// Removing both runnables stops the render and sequencer loops from re-posting after the
		// activity is gone.
		mHandler.removeCallbacks(Disegna);
		mHandler.removeCallbacks(mSequencer);
		super.onDestroy();
	}
}
