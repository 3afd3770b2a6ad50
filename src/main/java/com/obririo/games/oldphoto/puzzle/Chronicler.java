/*
 * A dialog shown at the end of a game. On creation it asks the score database for the rank of the
 * panel's total score. If the score places, it shows a name-entry layout with ok and cancel;
 * otherwise it shows a game-over layout with ok only. Both layouts display the score, the time
 * score and the total. Pressing ok in the entry layout trims and stores the name with the total,
 * and the dialog stays open if the name ends up empty.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class Chronicler extends Dialog implements android.view.View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private EditText nameEditText;
	private TextView text_view; 
	private Scores scores;

	int position;
	boolean need_to_add = false;
	/**
	 * Names longer than this are cut down by prepareName.
	 */
	private int MAX_NAME_SYMBOLS = 20;

	private Engine owner;

	public Chronicler(Engine engine) {
       super(engine);
       owner = engine;
	}

	public void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       scores = owner.panel.getScores();
       
		// getPosition returns -1 when the total does not make the table, and otherwise a
		// zero-based rank that is shown as position+1, so rank 0 displays as 1.
		position = Globals.db.getPosition(scores.getTotal_scores());
    	need_to_add = (position != -1);
		
       if (need_to_add) {
    	   SoundManager.playSound(3);
           setContentView(R.layout.add_to_top);
           
            String st = String.format(owner.getResources().getString(R.string.addtotop_success_lable), position+1);
            text_view = (TextView)findViewById(R.id.congretulations);        	
            text_view.setText(st.toCharArray(), 0, st.length());

            st = ""+scores.getScores();
            text_view = (TextView)findViewById(R.id.scores);        	
            text_view.setText(st.toCharArray(),0, st.length());

            st = ""+scores.getTime_scores();
            text_view = (TextView)findViewById(R.id.time_scores);    	
            text_view.setText(st.toCharArray(),0, st.length());

            st = ""+scores.getTotal_scores();
            text_view = (TextView)findViewById(R.id.total_scores);            
            text_view.setText(st.toCharArray(), 0, st.length());

               
           
           // cancelButton and nameEditText are only looked up in this layout, so they stay null in
           // the game-over branch, where onClick never reaches them.
           okButton = (Button) findViewById(R.id.ok); 
           cancelButton = (Button) findViewById(R.id.cancel); 
           nameEditText = (EditText)findViewById(R.id.entry);
          

           okButton.setOnClickListener(this);
           cancelButton.setOnClickListener(this);

       } else {
    	   SoundManager.playSound(4);
           setContentView(R.layout.game_over);

           String st = ""+scores.getScores();
           text_view = (TextView)findViewById(R.id.scores);
           text_view.setText(st.toCharArray(), 0, st.length());
           
           st = ""+scores.getTime_scores();
           text_view = (TextView)findViewById(R.id.time_scores);    	
           text_view.setText(st.toCharArray(),0, st.length());
           
           st = ""+scores.getTotal_scores();
           text_view = (TextView)findViewById(R.id.total_scores);            
           text_view.setText(st.toCharArray(), 0, st.length());
           okButton = (Button) findViewById(R.id.ok); 
           okButton.setOnClickListener(this);
       }
       
	}

	public void onStop() {
		// closing the dialog ends the game
		owner.exitGame();

	}

	public void onClick(View v) {
		SoundManager.playSound(2);
		// In the entry layout, ok closes the dialog only if saveData succeeds; any other click,
		// which means cancel, closes it without saving.
		if (R.id.ok == v.getId()) {
			if (need_to_add) {
				if (saveData()) dismiss();
			} else dismiss();
		} else {
			dismiss();
		}
	}

	protected String prepareName(String name_buffer) { // remove unnessesary spaces and cut too long names
		String name = name_buffer.replaceFirst("^\\s+", "").replaceFirst("\\s+$", ""); // remove spaces from beggining and the end of the string
		name = name.replaceAll("\\s+", " "); //replace multiple spaces with one " "
		if (name.length() > MAX_NAME_SYMBOLS) { //truncate
			// Keeps 16 characters and adds three dots, so a 25-character name becomes 19
			// characters, under the limit of 20.
			name = name.substring(0, MAX_NAME_SYMBOLS-4) + "...";
		}
		return name;
	}
	
	protected boolean isStringOk(String s) {
		boolean result = true;

		// This runs after prepareName, so an entry made only of whitespace also arrives here as
		// empty.
		if (s.equals("")) {
			Messanger.showSimpleAlert("Name is empty.");
			result = false;
		}

		return result;
	}
	
	protected boolean saveData() {
		String name = nameEditText.getText().toString();
		name = prepareName(name);
		boolean result = isStringOk(name);
		if (result) {
			// The total is fetched again from the panel rather than taken from the scores field
			// read in onCreate.
			Globals.db.addData(name, owner.getPanel().getScores().getTotal_scores());
		}
		return result;
	}
}
