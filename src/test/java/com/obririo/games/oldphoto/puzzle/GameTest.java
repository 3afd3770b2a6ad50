/*
 * Plays the puzzle end to end under Robolectric through Play's helpers. startGame walks from the
 * menu through the gallery to a built board. placeFirst makes the usual move: it taps the strip's
 * first part upright and drags it out to a point relative to its cell. The tests then check tabs,
 * scoring, the result dialog and the top list, snapping, the strip's scroll, the score movie, the
 * hint, low-density scaling and pausing.
 */
package com.obririo.games.oldphoto.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Set by startGame; placeFirst and the tests read them.
	 */
	Activity menu;
	ActivityController<Engine> controller;
	Panel panel;

	/** Start menu → Start → gallery → a tap on the thumbnail → the built board. */
	Panel startGame(int position) throws Exception {
		menu = Play.launch().get();
		menu.findViewById(R.id.start_button).performClick();
		Gallery gallery = Play.next(menu, Gallery.class).get();
		((GridView)gallery.findViewById(R.id.gallery)).performItemClick(null, position, 0);
		controller = Play.next(gallery, Engine.class);
		panel = Play.board(controller.get());
		return panel;
	}

	/** Turns the strip's first part to state 0 by taps and drags it out to dx, dy from its cell. */
	Part placeFirst(float dx, float dy) {
		PartList line = panel.getPartList();
		// 38 is half the 76-pixel slot, so sx, sy is the middle of slot 0 on screen, corrected for
		// the scroll.
		float sx = 38 - line.getStartX(), sy = line.getStartY() + 38;
		Part part = line.getParts()[0];
		// At most four taps are needed, because turn wraps after three.
		for (int i = 0; i < 4 && part.getState() != 0; i++) Play.tap(panel, sx, sy);
		Cell cell = panel.grid.cells[part.getId()];
		// The drag first goes 30 pixels above the strip so the part leaves the line. Panel then
		// centres the part on the finger, so ending at the cell minus local offset plus half the
		// part's size leaves the facet dx, dy from its cell.
		Play.drag(panel, sx, sy, sx, line.getStartY() - 30,
				cell.getX() - part.getLocal_x() + part.getTotal_size_x() / 2 + dx,
				cell.getY() - part.getLocal_y() + part.getTotal_size_y() / 2 + dy);
		return part;
	}

	@Test
	public void wholeGameIsPlayedToTheTopList() throws Exception {
		startGame(2);
		// Gallery position 2 must start the engine with thumbnail 2's resource.
		assertEquals(ImageAdapter.mThumbIds[2].intValue(), panel.getImageResourse());
		Part[] parts = panel.getPicture().getParts();
		assertEquals(12, parts.length);
		// neighbours' tabs fit (one out, one in); the picture's border has none
		Picture picture = panel.getPicture();
		for (int c = 0; c < picture.getCols(); c++) {
			for (int r = 0; r < picture.getRows(); r++) {
				// Ids follow column * rows + row, the numbering Picture uses.
				Part part = picture.getPartById(c * picture.getRows() + r);
				if (c == 0) assertNull(part.hasLeft_tab());
				else assertEquals(!picture.getPartById((c - 1) * picture.getRows() + r).hasRight_tab(), part.hasLeft_tab());
				if (r == 0) assertNull(part.hasTop_tab());
				else assertEquals(!picture.getPartById(c * picture.getRows() + r - 1).hasBottom_tab(), part.hasTop_tab());
			}
		}
		Play.png(panel, "board");
		for (int i = 0; i < parts.length; i++) {
			// 4, -3 off the cell is still close enough to snap.
			Part part = placeFirst(4, -3);
			assertTrue(part.isInPosition());
			// Each snap adds 100.
			assertEquals(100 * (i + 1), panel.getScores().getScores());
		}
		// Finishing clears need2save and stops the clock.
		assertFalse(panel.isNeed2save());
		assertTrue(panel.getClock().isStoped());
		int bonus = panel.getScores().getTime_scores();
		assertTrue(bonus > 5 * 1190);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// 1200 is twelve snaps of 100; the total is that plus the bonus.
		assertEquals("1200", ((TextView)dialog.findViewById(R.id.scores)).getText().toString());
		assertEquals("" + bonus, ((TextView)dialog.findViewById(R.id.time_scores)).getText().toString());
		assertEquals("" + (1200 + bonus), ((TextView)dialog.findViewById(R.id.total_scores)).getText().toString());
		// The congratulation text must contain 1, the place this score takes in the empty list.
		assertTrue(((TextView)dialog.findViewById(R.id.congretulations)).getText().toString().contains("1"));
		((EditText)dialog.findViewById(R.id.entry)).setText("  Ann   Lee ");
		// The name must be saved trimmed and with its inner spaces collapsed, as the check below
		// shows.
		dialog.findViewById(R.id.ok).performClick();

		assertFalse(dialog.isShowing());
		assertTrue(controller.get().isFinishing());
		WrapperDB.TopData[] top = Globals.db.getTop();
		assertEquals(1, top.length);
		assertEquals("Ann Lee", top[0].getName());
		assertEquals(1200 + bonus, top[0].getScores());
		// A finished game leaves no saved game to continue.
		assertNull(Globals.db.getGameOpt());
	}

	@Test
	public void partDroppedAwayFromItsCellStaysAndScoresNothing() throws Exception {
		startGame(0);
		// 40 pixels right of its cell is too far to snap.
		Part part = placeFirst(40, 0);
		assertFalse(part.isInPosition());
		assertFalse(panel.getPartList().isInLine(part));
		Cell cell = panel.grid.cells[part.getId()];
		// The part stays where it was dropped: its facet lies 40 right of the cell, to within a
		// pixel.
		assertEquals(cell.getX() + 40, part.getX() + part.getLocal_x(), 1);
		assertEquals(0, panel.getScores().getScores());
		// The wait and Play.idle run pending work before the movie queue is read; variant 0 is the
		// no-snap movie.
		Thread.sleep(100);
		Play.idle();
		assertEquals(0, panel.score_movie.movie_queue.elements().nextElement().variant);
	}

	/** Only a part in state 0 snaps; a part dropped on the strip goes back to the line's end. */
	@Test
	public void turnedPartDoesNotSnapAndTheStripTakesPartsBack() throws Exception {
		startGame(1);
		Part part = placeFirst(0, 0);
		assertTrue(part.isInPosition());
		PartList line = panel.getPartList();
		// 60, 60 from its cell keeps the second part loose.
		Part second = placeFirst(60, 60);
		// A tap 25 pixels inside the part turns it to state 1.
		Play.tap(panel, second.getX() + 25, second.getY() + 25);
		assertEquals(1, second.getState());
		Cell cell = panel.grid.cells[second.getId()];
		float fx = second.getX() + 25, fy = second.getY() + 25;
		// Moving by -60, -60 puts its facet on the cell, but a turned part does not snap and adds
		// no score.
		Play.drag(panel, fx, fy, fx - 60, fy - 60);
		assertEquals(cell.getX(), second.getX() + second.getLocal_x(), 1);
		assertFalse(second.isInPosition());
		assertEquals(100, panel.getScores().getScores());
		// Dropping at strip height returns it to the line's end: index 10, after the ten parts
		// still in the line.
		Play.drag(panel, fx - 60, fy - 60, fx, line.getStartY() + 30);
		assertSame(second, line.getParts()[10]);
		// the line follows a drag inside it, however small its moves: 100 pixels in six, then 10 in forty
		float y = line.getStartY() + 38;
		Play.touch(panel, MotionEvent.ACTION_DOWN, 200, y);
		// Quarter-pixel steps add up only because startX is a float; rounding each step would lose
		// them.
		for (int k = 1; k <= 6; k++) Play.touch(panel, MotionEvent.ACTION_MOVE, 200 - 100 * k / 6f, y);
		for (int k = 1; k <= 40; k++) Play.touch(panel, MotionEvent.ACTION_MOVE, 100 - k * 0.25f, y);
		Play.touch(panel, MotionEvent.ACTION_UP, 90, y);
		assertEquals(110, line.getStartX());
	}

	@Test
	public void snapShowsItsMovieUntilItsDelay() throws Exception {
		startGame(3);
		placeFirst(0, 0);
		Thread.sleep(100);
		Play.idle();
		// One snap queues one movie, variant 1.
		assertEquals(1, panel.score_movie.movie_queue.size());
		assertEquals(1, panel.score_movie.movie_queue.elements().nextElement().variant);
		// Idling past the movie's delay empties the queue.
		Play.idleFor(700);
		Thread.sleep(200);
		Play.idle();
		assertTrue(panel.score_movie.movie_queue.isEmpty());
	}

	@Test
	public void hintOpensThePictureAndAnyTouchClosesIt() throws Exception {
		startGame(4);
		// 10, 10 hits the hint button and opens the picture.
		Play.tap(panel, 10, 10);
		assertTrue(panel.image_helper.isOpened());
		Bitmap shown = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(shown));
		Bitmap picture = panel.getPicture().getBitmap();
		// The opened hint must show the picture's pixel 100, 75 at the screen's centre.
		assertEquals(picture.getPixel(100, 75), shown.getPixel(panel.getWidth() / 2, panel.getHeight() / 2));
		// A tap elsewhere closes the hint.
		Play.tap(panel, 200, 300);
		assertFalse(panel.image_helper.isOpened());
	}

	/** On a low-density screen the 24-pixel images decode smaller and are scaled up to the menu strip. */
	@Test
	@Config(qualifiers = "ldpi")
	public void clockAndDigitsFillTheMenuStripOnALowDensityScreen() throws Exception {
		startGame(1);
		assertEquals(panel.getMenu_size_y(), panel.getClock().dots_bm.getHeight());
		assertEquals(panel.getMenu_size_y(), Digits.getDigit(0).getHeight());
	}

	@Test
	public void pausedTimeIsNotCounted() throws Exception {
		startGame(5);
		// Pausing the engine stops the clock.
		controller.pause();
		Clock clock = panel.getClock();
		assertTrue(clock.isStoped());
		clock.pause_time -= 100; // as if the game had been paused for 100 seconds
		controller.resume();
		assertFalse(clock.isStoped());
		// Less than 3 after resume shows that the 100 paused seconds were not counted.
		assertTrue(clock.getTime() < 3);
	}

	@Test
	public void emptyNameIsRefusedWithAnAlert() throws Exception {
		startGame(6);
		// Places parts until the strip is empty, at most twelve, which finishes the game.
		for (int i = 0; i < 12 && panel.getPartList().getParts()[0] != null; i++) placeFirst(0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.entry)).setText("   ");
		dialog.findViewById(R.id.ok).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// A blank name gets an alert, and the dialog stays open with nothing saved.
		assertEquals("Name is empty.", ((TextView)alert.findViewById(android.R.id.message)).getText().toString());
		assertTrue(dialog.isShowing());
		assertEquals(0, Globals.db.getTop().length);
	}

	@Test
	public void totalBelowTheTopListGetsGameOver() throws Exception {
		startGame(7);
		// Filling the top list with high totals leaves this game's total too low to enter.
		for (int i = 0; i < WrapperDB.TOP_MEMBERS_NUM; i++) Globals.db.addData("Best" + i, 100000);
		for (int i = 0; i < 12 && panel.getPartList().getParts()[0] != null; i++) placeFirst(0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog then shows game over and no name field.
		assertNotNull(dialog.findViewById(R.id.game_over));
		assertNull(dialog.findViewById(R.id.entry));
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(controller.get().isFinishing());
		assertEquals(WrapperDB.TOP_MEMBERS_NUM, Globals.db.getTop().length);
	}
}
