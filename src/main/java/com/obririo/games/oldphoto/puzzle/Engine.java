/*
 * Activity that hosts the puzzle Panel and keeps its Clock in step with the activity lifecycle.
 * The clock is stopped on pause and shifted forward on resume by the time spent paused. On
 * destroy, exitGame either stores the game state through Globals.db or clears it, then tears down
 * the panel and finishes.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;


public class Engine extends Activity {
	Panel panel;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    StyleConfig.init();
	    
	    Messanger.setActivity(this);
	    
	    panel = new Panel(this);
	    setContentView(panel);
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		exitGame();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d("PUZZLE", "PAUSED....");
		// stop clock if not done
		if(panel != null){
			Clock clock = panel.getClock();
			// Passing false stops the clock without marking the game as done, so onResume can
			// restart it.
			if(clock != null) clock.stop(false);	//stop clock but not set stop_flag
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("PUZZLE", "RESUMED....");
		if(panel != null){
			Clock clock = panel.getClock();
			
			if(clock != null){
				long start_time;
				// increse clock start time
				clock.start_time = clock.start_time + new Date().getTime()/1000 - clock.pause_time;
				// The shifted value is kept and written back after start(), so whatever start()
				// sets for start_time is replaced by the adjusted one.
				start_time = clock.start_time;
				clock.start();
				clock.start_time = start_time;
			}
		}
	}
	
	public Panel getPanel(){
		return panel;
	}

	/** 
	 * 	Save results to DB and destroy logic elements
	 * */
	protected void exitGame(){
		Log.d("PUZZLE", "-= EXIT =-");
		
		if(panel != null){
			if(panel.isNeed2save()){
				Clock clock = panel.getClock();
				Scores scores = panel.getScores();
				int imageResourse = panel.getImageResourse();
				
				Picture pic = panel.getPicture();	
				Part[] parts;
				if(pic!=null && pic.isInit()) parts = pic.getParts();
				else parts = null;
				
				PartList pl = panel.getPartList();
		
				// State is saved only when all five pieces are present; otherwise nothing is
				// written and the old saved data stays.
				if(clock != null && scores != null && imageResourse != 0 && parts != null && pl != null){
					Globals.db.deleteOpt();
					WrapperDB.GameOptData god = new WrapperDB.GameOptData(clock.getRemainingTime(), scores.getScores(), imageResourse, pl.getStartX(), pl.getStartY());
					Globals.db.insertOpt(god);
						
					// The || chain stops at the first false result, and any failure clears all
					// three stores so no partial save is left.
					if( !Globals.db.deleteParts() ||
						!Globals.db.insertParts(parts) ||
						!Globals.db.deleteLine() ||
						!Globals.db.insertLine(pl))
					{
						//rollback if have some error on store game data
						Globals.db.deleteOpt();
						Globals.db.deleteParts();
						Globals.db.deleteLine();
					}
				}
			}else{
				//delete all current game data if game no need to save
				Globals.db.deleteParts();
				Globals.db.deleteOpt();
				Globals.db.deleteLine();
			}
			
			
			//clear all game data
			panel.destroy();
			panel = null;
		}
		
		// The result code is set before finish() so the caller receives it.
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
}
