/*
 * Plays raw sound resources by name through a SoundPool and through two MediaPlayer instances.
 * init must run first: it resolves the package name, reads the music stream volume once, creates
 * the pool and loads each given resource id under keys 1 to n, appending the ids to suoni in the
 * same order. Name-based pool methods turn a name into an id with getIdentifier and use its
 * position in suoni to find the pool key. Playsound2 and Playsound3 play through their own
 * players, and Stopsound2 pauses both players and pool streams.
 */
package com.evlalio.app.mydrums;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class audiofactory {// Declare a sound ID
	  public static final int Suono1 = 1;
	  public static final int Suono2 = 2;
	  
	  
	  public AudioManager mgr= null;
	  
	    PackageManager manager;
	    MediaPlayer mp;
	    MediaPlayer mp2;

	  boolean piatto1sound = false;
	 
	  // Declare SoundPool
	  private SoundPool soundPool;
	 
	  // Declare SoundPool map
	  private HashMap<Integer, Integer> soundPoolMap;
	  
	  // The context
	  public Context context;
	  
	  int streamVolume;

	  ArrayList<Integer> suoni = new ArrayList<Integer>();

	  String packagename = "";
	  
	  
	  
	  /**
	   * For an array of two ids, the first is loaded under key 1 and the second under key 2.
	   */
	  public void init(Context contesto, int[] Suoni){
		    

	        manager = contesto.getPackageManager();
	        
	        // If the lookup throws, packagename stays as it was and the exception is only printed.
	        try {
	            PackageInfo info = manager.getPackageInfo(
	            		contesto.getPackageName(), 0);
	            	packagename = info.packageName;
	        } catch (Exception e) {
	            System.out.println("Exception in Init() : e = " + e);
	        }
		  
		// Set the context
		context = contesto;
		
	    mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	    
		// Create a new soundPool
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		
		// Create new HashMap
		soundPoolMap = new HashMap<Integer, Integer>();		
		
		for(int i = 0;i<Suoni.length;i++){
			soundPoolMap.put(i +1, soundPool.load(context, Suoni[i], 1));
			suoni.add(Suoni[i]);

		}
		
		
	  }
	  
	  /**
	   * Position i in suoni pairs with pool key i+1, so a name whose id sits at index 2 plays key
	   * 3 at the stored stream volume.
	   */
	  public void Playsound(String suono, float pitch){
		  
		  int[] newSuoni = ConvertIntegers(suoni);

		  
		    for(int i = 0;i<soundPoolMap.size();i++)
		    {
		    	
			    int suono2 = context.getResources().getIdentifier(suono, "raw", packagename);

			    
		    	if(suono2 == newSuoni[i]){
			    	soundPool.play(soundPoolMap.get(i+1), streamVolume, streamVolume, 1, 0, pitch);;
			    }
		    }

	  }
	  /**
	   * Works like Playsound, but volume goes straight to SoundPool as both the left and right
	   * volume.
	   */
	  public void PlaysoundVol(String suono, float pitch, float volume){
		  
		  int[] newSuoni = ConvertIntegers(suoni);

		  
		    for(int i = 0;i<soundPoolMap.size();i++)
		    {
		    	
			    int suono2 = context.getResources().getIdentifier(suono, "raw", packagename);

			    
		    	if(suono2 == newSuoni[i]){
			    	soundPool.play(soundPoolMap.get(i+1), volume, volume, 1, 0, pitch);;
			    }
		    }

	  }
	  
	  /**
	   * Loads a raw sound into the pool under the next 1-based key, unless it is already there.
	   */
	  public void ADDSoundFX(String suono){
		  int suono2 = context.getResources().getIdentifier(suono, "raw", packagename);
		  if(!suoni.contains(suono2)){
			  // size()+1 keeps new keys in step with suoni's next index while keys run from 1
			  // without gaps.
			  soundPoolMap.put(soundPoolMap.size() +1, soundPool.load(context, suono2, 1));
			  suoni.add(suono2);
		  }
	  }
	  
	  /**
	   * Plays the pool entry under key; loop is SoundPool's count, -1 repeating for ever. Returns
	   * the stream id that Stopsound takes.
	   */
	  public int Playsound(int key, float pitch, int loop){
		  return soundPool.play(soundPoolMap.get(key), streamVolume, streamVolume, 1, loop, pitch);
	  }
	  
	  public void Stopsound(int streamId){
		  soundPool.stop(streamId);
	  }
	  
	  public void Playsound2(String suono,boolean loop){
			int suono2 = context.getResources().getIdentifier(suono, "raw", packagename);

		  
	      // Each call releases the previous player and creates a new one in mp, which Stopsound2 and
	      // IsPlaying2 act on.
		  if(mp != null){
		  mp.release();
		  }
	      mp = MediaPlayer.create(context,suono2);
		  if(loop){
		  mp.setLooping(true);
		  }
	      mp.start();
	  }
	  /**
	   * Uses mp2, so a clip here can sound together with one started by Playsound2.
	   */
	  public void Playsound3(String suono,boolean loop){
			int suono2 = context.getResources().getIdentifier(suono, "raw", packagename);

		  
		  if(mp2 != null){
		  mp2.release();
		  }
	      mp2 = MediaPlayer.create(context,suono2);
		  if(loop){
		  mp2.setLooping(true);
		  }
	      mp2.start();
	  }
		public void Stopsound2(){
			if (mp != null){
	      			mp.pause();
			}
			   if (mp2 != null){
		      			mp2.pause();
			}
		   
		   
		   // Pauses pool stream ids 0 to 9.
		   for (int i = 0 ; i <10 ; i++ ){
			  soundPool.pause(i);
		    }


	  }
	  
	  /**
	   * Unboxes in list order; a null element throws NullPointerException at intValue.
	   */
	  public static int[] ConvertIntegers(List<Integer> integers)
	    {
	        int[] ret = new int[integers.size()];
	        Iterator<Integer> iterator = integers.iterator();
	        for (int i = 0; i < ret.length; i++)
	        {
	        	ret[i] = iterator.next().intValue();
	        }
	        return ret;
	    }
	  
	    public boolean IsPlaying2(){
	        
	    	// Needs Playsound2 to have run first, as mp starts null; mp2 is not checked.
	    	return mp.isPlaying();

	    }


}
