/*
 * Start-menu activity. It opens the database into Globals.db and reads the stored sound option. It
 * also prepares localized images and the sound manager with five effects in slots 0 to 4. Its
 * buttons open the gallery, a quick game with a random picture, the top scores, or a saved game,
 * and toggle sound. Intro music plays from onStart while sound is on and stops in onStop. The
 * database is closed in onDestroy.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.youmi.android.AdManager;

public class JuPuzzle extends Activity {
	MediaPlayer mp = null;
	
	WrapperDB.ConfigData cd = null;
	WrapperDB.GameOptData god = null;
	boolean sound_status = true;
	
	static {
		// Runs once when the class loads, before any instance is created, and sets up the ad
		// library.
		AdManager.init("YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.start_menu);
        
        //init DB
        Globals.db = new WrapperDB(this);
        Globals.db.init();
        
        //get sound status property
        try{
        	// If the option is missing, cd stays null and sound defaults to on. If the read fails,
        	// sound is also forced on.
        	cd = Globals.db.getOption("sound_status");
        	if(cd!=null)sound_status = (Boolean) cd.getValue();
        }catch(Exception e){
        	Log.e("PUZZLE", "DB ERROR: " + e.toString());
        	sound_status = true;
        }
        
        //init local image
        LocalImage.init(this);
        
        // Init sound manager
        SoundManager.initSounds(this);
        SoundManager.setStatus(sound_status);
        SoundManager.addSound(0, R.raw.part_down);
        SoundManager.addSound(1, R.raw.turn);
        SoundManager.addSound(2, R.raw.hint);
        SoundManager.addSound(3, R.raw.victory);
        SoundManager.addSound(4, R.raw.dialog);
        
        Button button = (Button)findViewById(R.id.start_button);
        
        
        final JuPuzzle puzzle = this;
        
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
	        	Intent i = new Intent(puzzle, Gallery.class);
	            puzzle.startActivity(i);
        	}
        });
        
        Button quickgame_button = (Button)findViewById(R.id.quickgame_button);
        quickgame_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent(puzzle, Engine.class);
            	Integer imageResourse = ImageAdapter.getRandomPic();
            	Bundle bundle = new Bundle();
            	
            	bundle.putInt("imageResourse", imageResourse);
        		// A quick game passes a chosen picture with need2continue set to false, so Engine
        		// starts a new game.
        		bundle.putBoolean("need2continue", false);
        		
        		intent.putExtras(bundle);

            	puzzle.startActivity(intent);
        	}
        });
        
        Button top_button = (Button)findViewById(R.id.top_button);
        top_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
	        	Intent i = new Intent(puzzle, Top.class);
	            puzzle.startActivity(i);
        	}
        });
        
        Button continue_button = (Button)findViewById(R.id.continue_button);
        continue_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Bundle bundle = new Bundle();
        		// Only need2continue is passed, so the game is restored from saved data rather
        		// than a picture id.
        		bundle.putBoolean("need2continue", true);
        		
	        	Intent i = new Intent(puzzle, Engine.class);
	        	i.putExtras(bundle);
	        	puzzle.startActivity(i);
        	}
        });
        
        
        final Button sound_status_button = (Button)findViewById(R.id.sound_status_button);
         
        // The label names the action, so it reads "off" while sound is on.
        sound_status_button.setText(sound_status ? R.string.startmenu_sound_off_button : R.string.startmenu_sound_on_button);
        sound_status_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//Refresh DB and external values
        		sound_status = !sound_status;
        		
        		// The new value is written back only when the option row was read at startup.
        		// Otherwise the toggle lasts only for this session.
        		if(cd != null){
        			cd.setValue(new Boolean(sound_status));
        			Globals.db.setOption(cd);
        		}      		
		
        		sound_status_button.setText(puzzle.getText(sound_status ? R.string.startmenu_sound_off_button : R.string.startmenu_sound_on_button));
        		SoundManager.setStatus(sound_status);
        		
        		if(sound_status) startMusicIntro();
        		else stopMusicIntro();
        	}
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls onDestroy, which closes the database, then finishes and kills the process.
        // Every key returns false, so none is marked as handled.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
        	onDestroy();
        	finish();
        	
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
		
		return false;
	}

	void startMusicIntro(){
		// A new player is created on each call. Any exception from start is logged and the player
		// is released.
		mp = MediaPlayer.create(this, R.raw.intro);
		
		try{ 
			mp.start();
			mp.setLooping(false);
		}catch(Exception e){
			Log.e("PUZZLE", e.toString());
			stopMusicIntro();
		}
	}
	
	void stopMusicIntro(){
		Log.d("PUZZLE", "STOPPING MUSIC INTRO!!!");
		// Safe to call repeatedly; after release mp is null, so later calls do nothing.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		Button continue_button = (Button)findViewById(R.id.continue_button);
		// The continue button is enabled only when saved game options exist. This check runs on
		// every start, so it reflects a game saved since the last visit.
		god = Globals.db.getGameOpt();
		continue_button.setEnabled(god!=null);
		
		if(sound_status) startMusicIntro();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		stopMusicIntro();
	}
	
	@Override 
	public void onDestroy(){
		super.onDestroy();
		
		Globals.db.deinit();
	}
}
