/*
 * A track picker screen that lists a built-in table of tracks in a ListView through MusicaAdapter
 * and hands the chosen key back to the activity that started it. Both ways out set RESULT_OK and
 * finish. OpenMusic returns the key it is given in the "Music" extra, and the back button returns
 * the literal string "null", which MainActivity reads as no choice.
 */
package com.evlalio.app.mydrums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ChooseAppTracks extends Activity
{
	
	ListView ListaMusiche;
	private MusicaAdapter MusicaAdapter;
	ImageButton Btnback;
	
	int TextSize;
	LinearLayout.LayoutParams Linearparams;
	
	int LarghezzaSchermo = 0;
	int AltezzaSchermo = 0;
	
	float ratiox = 1f;
	float ratioy = 1f;
	
	/**
	 * Each row pairs a readable title with a lowercase key. The whole table is given to
	 * MusicaAdapter, and a key is the kind of string OpenMusic sends back.
	 */
	public String[][] Musiche = {
								 {"Eagles - Hotel California","eagles_hotel_california"},
								 {"Village People - YMCA","village_people_ymca"},
								 {"Alan Walker - Faded","faded"},
								 {"Queen - We Are the Champions","wearethechampions"},
								 {"Guns N' Roses - Sweet Child O' Mine","sweetchld"},
								 {"Michael Jackson - Black or White","blackorwhite"},
								 };
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
        super.onCreate (savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.runFinalization();
        
        setContentView(R.layout.chooseappmusic); 
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        //get dimension of current screen 
        LarghezzaSchermo = displaymetrics.widthPixels;
        AltezzaSchermo = displaymetrics.heightPixels;
        
        //calcolo grandezza testo
        TextSize = (int)(LarghezzaSchermo/18.0f);
        
        // Scale factors against a 480x800 reference screen. For example, a 720x1280 screen gives
        // ratiox 1.5 and ratioy 1.6.
        ratiox = (float)LarghezzaSchermo/480.0f;
		ratioy = (float)AltezzaSchermo/800.0f;
           
		ListaMusiche = (ListView)findViewById(R.id.ListaMusiche);
		MusicaAdapter = new MusicaAdapter(this,Musiche);
		ListaMusiche.setAdapter(MusicaAdapter);
		
		Btnback = (ImageButton)findViewById(R.id.btnBack);
		Btnback.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
            {
				Intent resultIntent = new Intent();
		        // The literal "null" string, not a null reference, is what MainActivity compares
		        // against to skip playback.
		        resultIntent.putExtra("Music", "null");
		        setResult(Activity.RESULT_OK, resultIntent);
		        finish();
			}
		});
		
	}
	
	/**
	 * Sends the given key back in the "Music" extra and closes this screen, so control returns to
	 * the caller's onActivityResult.
	 */
	public void OpenMusic(String musica)
	{
		Intent resultIntent = new Intent();
        resultIntent.putExtra("Music", musica);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
	}

}
