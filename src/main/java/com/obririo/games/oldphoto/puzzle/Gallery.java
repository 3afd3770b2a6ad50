/*
 * Builds the picture-choice screen from the gallery layout, filling its grid through ImageAdapter
 * and sending item taps to ClickListner, both bound to this activity.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

/**
 * Picture grid. A tap on a thumbnail starts Engine with that picture.
 */
public class Gallery extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		GridView gallery = (GridView)findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setOnItemClickListener(new ClickListner(this));
	}
}
