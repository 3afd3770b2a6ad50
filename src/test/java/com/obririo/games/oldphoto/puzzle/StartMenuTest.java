/*
 * Checks that the launcher opens JuPuzzle's start menu with all five buttons visible and sound
 * shown as off, and that the menu draws to a nonempty screenshot.
 */
package com.obririo.games.oldphoto.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {
	/** The README's start command: the launcher opens the start menu, shown in target/start_menu.png. */
	@Test
	public void launcherOpensStartMenu() throws Exception {
		Activity activity = Play.launch().get();
		assertTrue(activity instanceof JuPuzzle);
		int[] ids = {R.id.start_button, R.id.quickgame_button, R.id.continue_button, R.id.top_button, R.id.sound_status_button};
		for (int id : ids) assertEquals(View.VISIBLE, ((Button)activity.findViewById(id)).getVisibility());
		assertEquals("Sound off", ((Button)activity.findViewById(R.id.sound_status_button)).getText().toString());
		// Drawing the whole decor view renders the laid-out menu; the length check only proves
		// that the PNG is not empty.
		assertTrue(Play.png(activity.getWindow().getDecorView(), "start_menu").length() > 0);
	}
}
