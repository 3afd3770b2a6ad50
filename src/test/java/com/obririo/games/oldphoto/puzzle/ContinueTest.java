/*
 * Checks saving and continuing a game under Robolectric. It starts a quick game, places parts,
 * leaves one part loose and turned, scrolls the strip, then backs out and continues from the menu.
 * describe turns the board into strings, so the whole state before and after can be compared in
 * one assertion. Finishing the continued game must then disable continue.
 */
package com.obririo.games.oldphoto.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContinueTest {
	/** Each part as id, turn, in place, tabs and place, in drawing order, then the line. */
	static List<String> describe(Panel panel) {
		List<String> result = new ArrayList<String>();
		for (Part p : panel.getPicture().getParts()) {
			result.add(p.getId() + " " + p.getState() + " " + p.isInPosition() + " " + p.hasLeft_tab() + p.hasTop_tab()
					+ p.hasRight_tab() + p.hasBottom_tab() + " " + (int)p.getX() + "," + (int)p.getY());
		}
		for (Part p : panel.getPartList().getParts()) result.add(p == null ? "-" : "line " + p.getId());
		// getStartX is rounded, so a scroll difference of less than a pixel doesn't count.
		result.add("start " + panel.getPartList().getStartX() + " score " + panel.getScores().getScores());
		return result;
	}

	@Test
	public void leftGameIsContinuedAndFinishingItDisablesContinue() throws Exception {
		ActivityController<? extends Activity> menu = Play.launch();
		menu.get().findViewById(R.id.quickgame_button).performClick();
		ActivityController<Engine> engine = Play.next(menu.get(), Engine.class);
		menu.pause().stop();
		GameTest game = new GameTest();
		game.panel = Play.board(engine.get());
		// Three parts snap into their cells; the fourth lands 70, 50 off its cell and stays loose.
		for (int i = 0; i < 3; i++) game.placeFirst(0, 0);
		Part loose = game.placeFirst(70, 50);
		// The tap turns the loose part from state 0 to 1, so a turn is saved.
		Play.tap(game.panel, loose.getX() + 20, loose.getY() + 20);
		// 38 is half a 76-pixel slot, so sy is the middle of the strip.
		int sy = game.panel.getPartList().getStartY() + 38;
		// A drag from x 250 to 150 inside the strip scrolls it forward.
		Play.drag(game.panel, 250, sy, 150, sy);
		List<String> before = describe(game.panel);
		int left = game.panel.getClock().getRemainingTime();

		// Back and teardown must leave a saved game for the menu to offer.
		engine.get().onBackPressed();
		engine.pause().stop().destroy();
		menu.restart().resume();
		assertTrue(menu.get().findViewById(R.id.continue_button).isEnabled());
		menu.get().findViewById(R.id.continue_button).performClick();
		engine = Play.next(menu.get(), Engine.class);
		menu.pause().stop();
		game.panel = Play.board(engine.get());
		assertEquals(before, describe(game.panel));
		// The remaining time may differ by up to 1.
		assertEquals(left, game.panel.getClock().getRemainingTime(), 1);
		Play.png(game.panel, "continued");

		// The board is rebuilt with new objects, so the loose part is looked up again by id.
		loose = game.panel.getPicture().getPartById(loose.getId());

		// Up to four taps bring it back to state 0, the only state that snaps.
		for (int i = 0; i < 4 && loose.getState() != 0; i++) Play.tap(game.panel, loose.getX() + 20, loose.getY() + 20);
		Cell cell = game.panel.grid.cells[loose.getId()];
		// Adding 20 at both ends keeps the same offset from the part's corner, so the facet ends
		// on the cell.
		Play.drag(game.panel, loose.getX() + 20, loose.getY() + 20, cell.getX() - loose.getLocal_x() + 20, cell.getY() - loose.getLocal_y() + 20);
		// Places what is left in the strip, at most twelve parts, which completes the picture and
		// opens the result dialog.
		for (int i = 0; i < 12 && game.panel.getPartList().getParts()[0] != null; i++) game.placeFirst(0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.entry)).setText("Ann");
		// A name and OK end the game, so back in the menu continue is disabled.
		dialog.findViewById(R.id.ok).performClick();
		menu.restart().resume();
		assertFalse(menu.get().findViewById(R.id.continue_button).isEnabled());
	}
}
