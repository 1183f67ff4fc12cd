/*
 * Hosts a drum screen whose drawing, touch handling and sequencing live in a Surface object used
 * as the GLSurfaceView renderer, while this activity supplies the Android widgets around it. Two
 * self-rescheduling Handler tasks drive it: every 50 ms one asks for a frame and mirrors Surface's
 * edit flags into the volume bar and the three chooser panels, and the other calls DoSequence at a
 * rate set by Surface.Metronomo. Clicks in the chooser lists are passed back to Surface. Each
 * panel's OK button clears the matching flag, so the next tick hides that panel. A splash image
 * stays up until Surface has finished loading and the intro sound has stopped, and both tasks stop
 * rescheduling once pause is set.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenglActivity extends Activity  {
	/**
	 * Created once in onCreate. mUpdateTimeTask calls its IsPlaying2 on every tick, so it must
	 * exist before the first tick runs.
	 */
	public audiofactory suonimain;
	private GLSurfaceView view;
	/**
	 * Set as the renderer, so its drawing callbacks run on the GL thread while this activity reads
	 * and writes its public fields from the UI thread.
	 */
	private Surface Applicazione;	
	/**
	 * Created while the activity is built, so it is bound to the main thread, and both runnables
	 * may touch views directly.
	 */
	public Handler mHandler = new      Handler(); 
	Context context;
	RelativeLayout.LayoutParams params;
	LinearLayout ADVIEW,VolumeWindow,LayoutInstrument,LayoutSound,LayoutLayout;	
	SeekBar VolumeBar;
	public BitmapFactory.Options options; 
	/**
	 * The values 0 and 4 equal View.VISIBLE and View.INVISIBLE, so they are passed straight to
	 * setVisibility and compared with getVisibility.
	 */
	int VISIBLE=0;
	int INVISIBLE=4;
	/**
	 * Set in onPause and cleared in onResume. Each runnable reposts itself only while this is
	 * false.
	 */
	boolean pause=false;
	ImageView Splash;
	/**
	 * Instrument number last synced with the volume bar. It starts at 0, so the first edit tick
	 * loads the bar from NewVol instead of writing the bar back.
	 */
	int strumentoinediting=0;
	
	private ListView MenuSceltaStrumento;
	private ListView MenuSceltaSuono;
	private ListView MenuSceltaLayout;
	
	String packagename="";
	
	/**
	 * Index of the highlighted row in each chooser. The adapters paint the row with this index
	 * red.
	 */
	int InstrumentSelect=0;
	int InSoundSelect=0;
	int InLayoutSelect=0;
	
	SceltaSuonoAdapter itemsAdapterSound;
	SceltaStrumentoAdapter itemsAdapterInstrument;
	SceltaLayoutAdapter itemsAdapterLayout;
    /**
     * These are placeholder rows. They are replaced by Applicazione.ListaSuoni when the sound panel
     * opens.
     */
    private String[] listSound = {"1", "2"};
    /**
     * The row order gives the index that is passed to CaricaLayoutDefault.
     */
    private String[] listLayout = {"Classic Drums", "Congas Drums", "Fantasy Drums", "Latin Drums"};
    /**
     * Each row holds the label shown in the list, the raw resource name of its thumbnail and the
     * name passed to CambiaTipoStrumento. For example, choosing row 10 shows "Kick Drum", decodes
     * raw resource "bassdrummini" as the icon and passes "bassdrum".
     */
    public String[][] ListaStrumenti= { 
			{"Cymbal 1","cymbal1mini","cymbal1"} ,
			{"Cymbal 2","cymbal2mini","cymbal2"},
			{"Cymbal 3","cymbal3mini","cymbal3"},
			{"Cymbal 4","cymbal4mini","cymbal4"},
			{"Cymbal 5","cymbal5mini","cymbal5"},
			{"Hit-Hat","hihatmini","hihat"},
			{"Tambourine","tambourinemini","tambourine"},
			{"Triangle","triangolomini","triangolo"},
			{"Tom Tom","tomtommini","tomtom"},
			{"Timbal","tamburomini","tamburo"},
			{"Kick Drum","bassdrummini","bassdrum"},
			{"Snare Drum","rullantemini","rullante"},
			{"Conga Drum","congamini","conga"},
			{"Djembe Drum","djembemini","djembe"},
			{"Bongo Drum","bongomini","bongo"},
			{"Cowbell","cowbellmini","cowbell"},
			{"Wood Block","woodblockmini","woodblock"}
			
	};
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        
    	Applicazione = new Surface();
    	
    	context = getBaseContext();
		// Surface gets the base context before it is attached as the renderer.
		Applicazione.context=context;
		
		  try {   
		         // packagename is used later by SceltaStrumentoAdapter to look up thumbnails by
		         // name. If this lookup fails, the exception is printed and startup continues.
		         PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
		         packagename=info.packageName;
		      } catch (Exception e) {  
		         System.out.println("Exception in Init() : e = " + e);  
		      }
		
		
		// The field starts null, so the first onCreate always creates the options here.
		if(options==null){
			options=new BitmapFactory.Options();
			
		}
		// Thumbnail decoding settings: no density scaling, full resolution (sample size 1) and
		// 32-bit ARGB pixels with dithering.
		options.inScaled=false;
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inSampleSize=1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		
		
    	// The content view must be set before any of the findViewById calls below, which search
    	// this layout.
    	setContentView(R.layout.test);
	   
	    getWindowManager().getDefaultDisplay(); 
	    
	    // Reused on every edit tick to place the volume window, which overwrites its margins and
	    // size.
	    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		
		Splash=(ImageView) findViewById(R.id.imgsplash);
		
	    VolumeBar=(SeekBar) findViewById(R.id.seekBar1);
	    // The bar starts at the midpoint of the default 0 to 100 range until an edit tick loads it
	    // from NewVol.
	    VolumeBar.setProgress(50);
	    
	    VolumeWindow=(LinearLayout) findViewById(R.id.LinearLayout3);
	    VolumeBar.setVisibility(INVISIBLE);
	    
	    
	    
    		view = new GLSurfaceView( this );
		    view = (GLSurfaceView) findViewById(R.id.glSurface);
		    // setRenderMode must come after setRenderer, because setRenderer starts the GL thread.
		    view.setRenderer(Applicazione);
		    // In this mode a frame is drawn only when requestRender is called, which
		    // mUpdateTimeTask does.
		    view.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
		    
		    LayoutSound=(LinearLayout) findViewById(R.id.LayoutSound);
		    MenuSceltaSuono=(ListView) findViewById(R.id.listSound);
		    
		       // affichage de la listview
		    itemsAdapterSound = new SceltaSuonoAdapter(this, R.layout.listsuono, listSound);
		    
		    MenuSceltaSuono.setAdapter(itemsAdapterSound);
		    
		    MenuSceltaSuono.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView arg0, View arg1,
									int position, long arg3) {
								// The selection is stored before the adapter is set again, so the
								// rebuilt rows paint the new row red. setSelection then scrolls to
								// that row.
								InSoundSelect=position;
								// remise à jour de la listview 
		    					
		    					MenuSceltaSuono.setAdapter(itemsAdapterSound);
		                        MenuSceltaSuono.setSelection(position);
		    					// position indexes the sound names that mUpdateTimeTask copied
		    					// from ListaSuoni into the adapter.
		    					Applicazione.CambiaSuonoStrumento(position);
								
							}
		    });
		    
		    Button SoundOkButton=(Button) findViewById(R.id.BtnOkChooseSound);
		    SoundOkButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0){
					// Once the flag is cleared, the next tick hides LayoutSound.
					Applicazione.ChooseSound=false;
				}
		    });
		    
		    // The panels start hidden, and mUpdateTimeTask shows each one when its Surface flag is
		    // set.
		    LayoutSound.setVisibility(INVISIBLE);
		    
		    LayoutInstrument=(LinearLayout) findViewById(R.id.LayoutInstrument);
		    MenuSceltaStrumento=(ListView) findViewById(R.id.ListInstrument);
		    
		       // affichage de la listview
		   itemsAdapterInstrument = new SceltaStrumentoAdapter(this, R.layout.liststrumento, ListaStrumenti);
		    
		    MenuSceltaStrumento.setAdapter(itemsAdapterInstrument);
		    
		    MenuSceltaStrumento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView arg0, View arg1,
									int position, long arg3) {
								InstrumentSelect=position;
								// remise à jour de la listview 
		    					
		    					MenuSceltaStrumento.setAdapter(itemsAdapterInstrument);
								MenuSceltaStrumento.setSelection(position);
		    					
		    					// Passes column 2 of the chosen row.
		    					Applicazione.CambiaTipoStrumento(ListaStrumenti[position][2]);
								
							}
		    });
		    
		    Button InstrumentOkButton=(Button) findViewById(R.id.BtnOKChooseInstrument);
		    InstrumentOkButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0){
					Applicazione.ChooseInstrument=false;
				}
		    });
		    
		    LayoutInstrument.setVisibility(INVISIBLE);
		    
		    LayoutLayout=(LinearLayout) findViewById(R.id.LayoutLayout);
		    MenuSceltaLayout=(ListView) findViewById(R.id.ListLayout);
		    
		       // affichage de la listview
		  itemsAdapterLayout = new SceltaLayoutAdapter(this, R.layout.listslayout, listLayout);
		    
		    MenuSceltaLayout.setAdapter(itemsAdapterLayout);
		    
		    MenuSceltaLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView arg0, View arg1,
									int position, long arg3) {
								InLayoutSelect=position;
								// remise à jour de la listview 
		    					
		    					MenuSceltaLayout.setAdapter(itemsAdapterLayout);
								MenuSceltaLayout.setSelection(position);
		    					
		    					// position is the index into listLayout.
		    					Applicazione.CaricaLayoutDefault(position);
								
							}
		    });
		    
		    Button LayoutOkButton=(Button) findViewById(R.id.BtnOKLayout);
		    LayoutOkButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0){
					Applicazione.ChooseLayout=false;
				}
		    });
		    
		    LayoutLayout.setVisibility(INVISIBLE);
			
		    // The hardware volume keys adjust the music stream while this activity is shown.
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    
			// This call must come after params and VolumeWindow are assigned, because Test applies
			// params to VolumeWindow.
			Test();
		 
		  // onResume, which follows, posts both again in place of these: the first UI tick runs one
		  // second after it and the first sequencer step two.
		  mHandler.postDelayed(mUpdateTimeTask, 2000);
		  mHandler.postDelayed(mSequencer, 2000);
		  // The player is built with a single raw resource, and only when no player exists yet.
		  int [] suoni={R.raw.bassdrum};
		  if(suonimain==null){
			  suonimain=new audiofactory();
			  suonimain.init(context, suoni);
		  }
		  // mUpdateTimeTask waits for IsPlaying2 to report false before hiding the splash, so the
		  // splash lasts at least as long as this intro.
		  suonimain.Playsound2("intro",false);
	    
    }
	
    
	    @Override
	    public void onResume() {
	        // The GLSurfaceView must be resumed so that its rendering thread restarts.
	        view.onResume();
	        pause=false;
	        Applicazione.onResume();
	        // Both runnables repost themselves, so pending posts are removed first to keep only
	        // one chain of each.
	        mHandler.removeCallbacks(mUpdateTimeTask);
	        mHandler.removeCallbacks(mSequencer);
	        mHandler.postDelayed(mUpdateTimeTask, 1000);
	        mHandler.postDelayed(mSequencer, 2000);
	        super.onResume();
	    }
	    
	    
	    public void onPause() {
	        // Posts that are already queued still run once, but they do not repost because pause
	        // is now true.
	        pause=true;
	        Applicazione.onPause();
	        // The activity ends whenever it loses the foreground, so a later visit starts again at
	        // onCreate.
	        finish();
	     
	        super.onPause();
	    }
    
    
    
    private Runnable mUpdateTimeTask = new Runnable() {
    	public void run() {
    		// The & operator does not short-circuit, so IsPlaying2 is called on every tick, even
    		// while loading. Until both conditions allow it, the whole body is skipped, but the
    		// reschedule below still happens.
    		if(!Applicazione.Loading&!suonimain.IsPlaying2()){
    			
    			if(Splash.getVisibility()==VISIBLE){
    				Splash.setVisibility(INVISIBLE);
    				
    			}
    			if(!Applicazione.Drawing){
    				// Drawing is set before the frame is requested. While it stays true, ticks
    				// skip both the frame request and all panel updates.
    				Applicazione.Drawing=true;
    				view.requestRender();
    				
    				
    				if(Applicazione.EditMode){
    					if(Applicazione.ChooseSound){
    						if(LayoutSound.getVisibility()==INVISIBLE){
    							LayoutSound.setVisibility(VISIBLE);
    							// When the panel opens, the rows and the icon are reloaded from
    							// Surface, and setting the adapter again redraws the list.
    							itemsAdapterSound.items = Applicazione.ListaSuoni.toArray(new String[Applicazione.ListaSuoni.size()]);
    							itemsAdapterSound.image2ResID=Applicazione.IDMiniSuonoIcona;
    							MenuSceltaSuono.setAdapter(itemsAdapterSound);
    						}
    						// The list is also reloaded when the edited instrument has changed
    						// since the last sync. strumentoinediting is updated later in this
    						// same tick by the volume block.
    						if(strumentoinediting!=Applicazione.StrumentoInEditing){
    							itemsAdapterSound.items = Applicazione.ListaSuoni.toArray(new String[Applicazione.ListaSuoni.size()]);
    							itemsAdapterSound.image2ResID=Applicazione.IDMiniSuonoIcona;
    							MenuSceltaSuono.setAdapter(itemsAdapterSound);
    						}
    							
    						
    					}
    					else if(LayoutSound.getVisibility()==VISIBLE){
    						LayoutSound.setVisibility(INVISIBLE);
    					}
    					
    					if(Applicazione.ChooseInstrument){
    						// CreateNewInstrument runs only on the tick the panel becomes visible,
    						// so it is called once for each opening.
    						if(LayoutInstrument.getVisibility()==INVISIBLE){
    							LayoutInstrument.setVisibility(VISIBLE);
    							Applicazione.CreateNewInstrument();
    						}
    						
    					}
    					else if(LayoutInstrument.getVisibility()==VISIBLE){
    						LayoutInstrument.setVisibility(INVISIBLE);
    					}
    					
    					if(Applicazione.ChooseLayout){
    						if(LayoutLayout.getVisibility()==INVISIBLE){
    							LayoutLayout.setVisibility(VISIBLE);
    							
    						}
    						
    					}
    					else if(LayoutLayout.getVisibility()==VISIBLE){
    						LayoutLayout.setVisibility(INVISIBLE);
    					}
    					
    					if(VolumeBar.getVisibility()==INVISIBLE){
    						VolumeBar.setVisibility(VISIBLE);
    						
    					}
    					
    					// The volume window follows VolX and Voly, and its 130 by 35 base size is
    					// scaled. For example, ratiox 1.5 and ratioy 2 give 195 by 70.
    					params.setMargins((int) Applicazione.VolX, (int) Applicazione.Voly, 0, 0);
    					params.width= (int) (130*Applicazione.ratiox);
    					params.height= (int) (35*Applicazione.ratioy);
    					
    					VolumeWindow.setLayoutParams(params);
    					
    					
    					// On the tick where the edited instrument changes, the bar is first loaded
    					// from Applicazione.NewVol. Only later ticks copy the bar back, so the previous
    					// instrument's volume is never written into the new one.
    					if(strumentoinediting==Applicazione.StrumentoInEditing){
    						if(Applicazione.VolValue!=VolumeBar.getProgress()){
        						Applicazione.VolValue=VolumeBar.getProgress();
        						// The list index is strumentoinediting minus one, so instrument
        						// numbers here count from 1.
        						Applicazione.StrumentiMan.get(strumentoinediting-1).Volume=Applicazione.VolValue;
        					}
    					}
    					else {
    						// The cast truncates any fraction of NewVol before it reaches the bar.
    						VolumeBar.setProgress((int) Applicazione.NewVol);
    						strumentoinediting=Applicazione.StrumentoInEditing;
    					}
    					
    				}
    				else{
    					if(VolumeBar.getVisibility()==VISIBLE){
    						VolumeBar.setVisibility(INVISIBLE);
    					}
    					if(LayoutSound.getVisibility()==VISIBLE){
    						LayoutSound.setVisibility(INVISIBLE);
    					}
    					if(LayoutLayout.getVisibility()==VISIBLE){
    						LayoutLayout.setVisibility(INVISIBLE);
    					}
    					if(LayoutInstrument.getVisibility()==VISIBLE){
    						LayoutInstrument.setVisibility(INVISIBLE);
    					}
    					Applicazione.ChooseInstrument=false;
    					// The choice flags are cleared outside edit mode, so the panels do not
    					// reopen when edit mode returns.
    					Applicazione.ChooseSound=false;
    					Applicazione.ChooseLayout=false;
    					
    					
    				}
    			}
    			
    		
    		}

    		// A 50 ms delay gives about 20 ticks a second. The repost happens even when the body
    		// was skipped, so loading keeps being polled.
    		if(!pause)mHandler.postDelayed(mUpdateTimeTask, 50);
    	}};
    	
    	
    	private Runnable mSequencer = new Runnable() {
        	public void run() {
        		// Runs on the main thread, one sequencer step per call.
        		Applicazione.DoSequence();
        		// The delay is 4800 divided by Applicazione.Metronomo in milliseconds, so 120 gives a 40
        		// ms step and 60 gives 80 ms. Integer division means a Metronomo of 0 throws, and
        		// any value above 4800 gives a delay of 0.
        		if(!pause)mHandler.postDelayed(mSequencer, 4800/Applicazione.Metronomo);
        		}};
        		
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches on the activity go to Applicazione.
        return Applicazione.onTouchEvent(event);
    }
	
    
    /**
     * Overwrites the app-private file "hello_file" with the text "hello world!" and prints any
     * failure. It then applies params to VolumeWindow, which at onCreate time means full width,
     * wrap-content height and no margins.
     */
    public void Test(){
		String FILENAME = "hello_file";
		String string = "hello world!";
		FileOutputStream fos;
		try {
			fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
		try {
			fos.write(string.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		
		VolumeWindow.setLayoutParams(params);
	}	
 
    

/**
 * Sound chooser rows: each row shows a name from items and the shared icon, with the row at
 * InSoundSelect in red.
 */
private class SceltaSuonoAdapter extends BaseAdapter {
	 
    String[] items;
    ImageView image;
    /**
     * Every row shows the same icon until mUpdateTimeTask sets Applicazione.IDMiniSuonoIcona.
     */
    int image2ResID=R.raw.tomtommini;
    
    /**
     * Only the array is kept. mUpdateTimeTask replaces items directly, and the change shows once
     * the adapter is set again.
     */
    public SceltaSuonoAdapter(Context context, int textViewResourceId, String[] items) {
        this.items = items;
    }
 
   
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	 
        // A recycled row is reused, and a new row is inflated only when none is given.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listsuono, null);
       }
 
        TextView mDescription = (TextView)view.findViewById(R.id.descSound);
        mDescription.setText(items [position]);
        
        image=(ImageView) view.findViewById(R.id.imageSound);
        image.setImageResource(image2ResID);
        
        // Rows that are not selected are painted black explicitly, because a recycled view keeps
        // the red from its previous position.
        if (InSoundSelect==position){
        	view.setBackgroundColor(Color.rgb(255, 0, 0));
        }
        else{
        	
        	view.setBackgroundColor(Color.rgb(0, 0, 0));
        }
        
        
        return view;
   }
 
    public int getCount() {
        return items.length;       
    }
 
    
    public Object getItem(int position) {
        // Returns the position itself rather than the row text.
        return position;
    }
 
   
    public long getItemId(int position) {
        return position;
    }
}

/**
 * Instrument chooser rows: the label and the thumbnail come from the ListaStrumenti columns, and
 * the row at InstrumentSelect is red.
 */
private class SceltaStrumentoAdapter extends BaseAdapter {
	 
    String[][] items;
    ImageView imageInstrument;
    InputStream is;
    int resourceId=0;
    
    public SceltaStrumentoAdapter(Context context, int textViewResourceId, String[][] items) {
        this.items = items;
        
    }
   
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	 
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.liststrumento, null);
       }
 
        TextView mDescriptionInstrument = (TextView)view.findViewById(R.id.descInstrument);
        mDescriptionInstrument.setText(items[position][0]);
        
        imageInstrument=(ImageView) view.findViewById(R.id.imageInstrument);
        // The thumbnail is found by name in the raw resources under packagename. It is decoded
        // again with the shared options on every getView call, including for recycled rows.
        resourceId=getResources().getIdentifier(items[position][1], "raw", packagename); 
        // context here is the activity's field holding the base context, because the constructor
        // does not store its own context argument.
        is=context.getResources().openRawResource(resourceId);
        
		imageInstrument.setImageBitmap(BitmapFactory.decodeStream(is,null, options));
        
        if (InstrumentSelect==position){
        	view.setBackgroundColor(Color.rgb(255, 0, 0));
        }
        else{
        	
        	view.setBackgroundColor(Color.rgb(0, 0, 0));
        }
        
        
        return view;
   }
 
    public int getCount() {
        return items.length;       
    }
 
    
    public Object getItem(int position) {
        return position;
    }
 
   
    public long getItemId(int position) {
        return position;
    }
}

/**
 * Layout chooser rows: every row shows the same tomtommini icon, and the row at InLayoutSelect is
 * red.
 */
private class SceltaLayoutAdapter extends BaseAdapter {
	 
    String[] items;
    ImageView image;
    int image2ResID=R.raw.tomtommini;
    
    public SceltaLayoutAdapter(Context context, int textViewResourceId, String[] items) {
        this.items = items;
    }
 
   
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	 
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listslayout, null);
       }
 
        TextView mDescription = (TextView)view.findViewById(R.id.descLayout);
        mDescription.setText(items[position]);
        
        image=(ImageView) view.findViewById(R.id.imageLayout);
        image.setImageResource(image2ResID);
        
        // Paints the row black when it is not selected, because recycled views keep their old
        // background otherwise.
        if (InLayoutSelect==position){
        	view.setBackgroundColor(Color.rgb(255, 0, 0));
        }
        else{
        	
        	view.setBackgroundColor(Color.rgb(0, 0, 0));
        }
        
        return view;
   }
 
    public int getCount() {
        return items.length;       
    }
 
    
    public Object getItem(int position) {
        return position;
    }
 
   
    public long getItemId(int position) {
        return position;
    }
}
}
