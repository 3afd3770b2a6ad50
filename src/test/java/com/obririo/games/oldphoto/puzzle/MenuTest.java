/*
 * Checks the start menu under Robolectric. Each button must start its activity with the expected
 * extras. The sound switch must keep its state through the database across a relaunch, and back
 * must finish the menu and close the database.
 */
package com.obririo.games.oldphoto.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void buttonsStartTheirActivities() throws Exception {
		Activity menu = Play.launch().get();
		menu.findViewById(R.id.quickgame_button).performClick();
		Intent quick = shadowOf(menu).getNextStartedActivity();
		assertEquals(Engine.class.getName(), quick.getComponent().getClassName());
		// Quick game must pick one of the gallery's pictures.
		assertTrue(Arrays.asList(ImageAdapter.mThumbIds).contains(quick.getIntExtra("imageResourse", 0)));
		// The default true makes this fail unless need2continue is present and false.
		assertFalse(quick.getBooleanExtra("need2continue", true));
		menu.findViewById(R.id.continue_button).performClick();
		Intent resume = shadowOf(menu).getNextStartedActivity();
		assertEquals(Engine.class.getName(), resume.getComponent().getClassName());
		// The default false makes this fail unless need2continue is present and true.
		assertTrue(resume.getBooleanExtra("need2continue", false));
		menu.findViewById(R.id.top_button).performClick();
		assertEquals(Top.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.start_button).performClick();
		// The gallery must offer 18 thumbnails.
		assertEquals(18, ((GridView)Play.next(menu, Gallery.class).get().findViewById(R.id.gallery)).getAdapter().getCount());
	}

	@Test
	public void soundSwitchIsKeptAcrossRestart() throws Exception {
		ActivityController<? extends Activity> controller = Play.launch();
		Button sound = (Button)controller.get().findViewById(R.id.sound_status_button);
		sound.performClick();
		// The button names the action it would take, so after sound is turned off it reads Sound
		// on.
		assertEquals("Sound on", sound.getText().toString());
		assertFalse(SoundManager.status);
		controller.pause().stop().destroy();
		// A fresh launch must read the saved switch back.
		Activity again = Play.launch().get();
		assertEquals("Sound on", ((Button)again.findViewById(R.id.sound_status_button)).getText().toString());
		assertFalse(SoundManager.status);
		((Button)again.findViewById(R.id.sound_status_button)).performClick();
		assertTrue(SoundManager.status);
		// The switch is stored as the option sound_status.
		assertEquals(Boolean.TRUE, Globals.db.getOption("sound_status").getValue());
	}

	@Test
	public void backClosesTheDatabaseAndEnds() throws Exception {
		Activity menu = Play.launch().get();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		// Back must also close the writable database.
		assertFalse(Globals.db.db_writable.isOpen());
	}
}
