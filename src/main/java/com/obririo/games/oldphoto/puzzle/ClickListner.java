/*
 * Opens an Engine activity when a grid item is tapped. The adapter's item at the tapped position
 * is read as an image resource id and passed in the extras, together with need2continue set to
 * false.
 */
package com.obririo.games.oldphoto.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class ClickListner implements android.widget.AdapterView.OnItemClickListener {

	Activity activity;

	public ClickListner(Activity parentActivity) {
		activity = parentActivity;
	}

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	
		SoundManager.playSound(2);
		Adapter adapter = parent.getAdapter();

		// Every adapter item must be an Integer, or this cast throws ClassCastException.
		Integer imageId = (Integer) adapter.getItem(position);

    	Intent intent;
        intent = new Intent(activity, Engine.class);

        Bundle bundle = new Bundle();
        bundle.putInt("imageResourse", imageId);
    	bundle.putBoolean("need2continue", false);
        intent.putExtras(bundle);

    	activity.startActivity(intent);
   	
    }

}
