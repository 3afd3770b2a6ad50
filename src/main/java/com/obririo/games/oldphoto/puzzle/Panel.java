/*
 * Runs one puzzle session on a custom View. The first size change creates GameStarter, which calls
 * initGame on its own thread to build Picture, PartList and Grid from the view size and, for a
 * continued game, the saved rows read in the constructor. postInitGame then adds the menu-strip
 * objects on the UI thread and sets ready. Until ready, drawing goes to GameStarter and touches
 * are ignored. After that, touches turn, drag, scroll and drop parts, and a drop that completes
 * the grid ends the game, which stops further input through need2save.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game board. Shows the loading screen while GameStarter builds the puzzle on its thread,
 * then the menu strip (hint button, score, clock), the target cells, the parts and the parts
 * strip, and moves the parts by touch.
 */
class Panel extends View {
	/**
	 * Pixels a finger may stray from the down point and still count as a tap, which turns the part
	 * instead of moving it.
	 */
	static final int TAP_SLOP = 10;

	Engine owner;
	int imageResourse;
	boolean need2continue;
	/**
	 * Cleared by endGame; from then on onTouchEvent ignores all input.
	 */
	boolean need2save = true;
	/**
	 * Set only by postInitGame and cleared by destroy; onDraw and onTouchEvent test it before
	 * using the game objects, which are null until then.
	 */
	boolean ready = false;
	int menu_size_y = 24;

	WrapperDB.GameOptData god;
	WrapperDB.PartData[] parts_data;
	WrapperDB.LineData[] line;

	GameStarter starter;
	Picture picture;
	PartList part_list;
	Grid grid;
	Clock clock;
	Scores scores;
	ImageHelper image_helper;
	ScoreMovie score_movie;

	/**
	 * touched is the part under the down point; dragged is the part following the finger, set at
	 * once for a board part but only after a strip part leaves the strip.
	 */
	Part touched, dragged;
	/**
	 * from_line: the down point was in the strip; moved: the finger went past TAP_SLOP;
	 * hint_touch: the gesture began on the hint button, so its move and up are skipped.
	 */
	boolean from_line, moved, hint_touch;
	float down_x, down_y, last_x, last_y;

	public Panel(Engine engine) {
		super(engine);
		owner = engine;
		Bundle extras = engine.getIntent().getExtras();
		imageResourse = extras.getInt("imageResourse");
		need2continue = extras.getBoolean("need2continue");
		// A continued game reads options, parts and line from the database, and the saved picture
		// replaces the one passed in the intent.
		if (need2continue) {
			god = Globals.db.getGameOpt();
			imageResourse = god.getPic();
			parts_data = Globals.db.getPartsData();
			line = Globals.db.getLine();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Later size changes keep the existing starter, so the puzzle is built once, at the first
		// size the view gets.
		if (starter == null) {
			starter = new GameStarter(this, w, h);
			starter.initMovie();
		}
	}

	/**
	 * Runs on GameStarter's thread: the picture and its parts (progress up to 69), the strip, the
	 * cells (70 to 98), then 100, which makes GameStarter call postInitGame.
	 */
	void initGame(Handler message_handler) {
		Bitmap tab_mask = BitmapFactory.decodeResource(getResources(), R.drawable.tab_mask);
		picture = new Picture(getResources(), imageResourse, tab_mask, parts_data, message_handler);
		// Picture stops early when its thread is interrupted; then nothing more is built, and
		// postInitGame returns on the same test.
		if (!picture.isInit()) return;
		// A new game has no saved options, so the strip starts unscrolled at 0.
		part_list = new PartList(this, picture, getWidth(), getHeight(), line, god == null ? 0 : god.getPartLineX());
		grid = new Grid(this, getWidth(), getHeight(), tab_mask, tab_mask.getWidth(), picture, message_handler);
		message_handler.sendMessage(Message.obtain(message_handler, 100));
	}

	/** Runs on the UI thread and makes what needs its Looper. */
	void postInitGame() {
		if (picture == null || !picture.isInit()) return;
		// Only the constructor's effect is used; the object is not kept.
		new Digits(this);
		clock = new Clock(this);
		image_helper = new ImageHelper(this);
		// Scores is sized from the hint button's and the clock's widths, so image_helper and clock
		// must be made first.
		scores = new Scores(this, image_helper.getSizeX(), getWidth() - clock.getSizeX());
		score_movie = new ScoreMovie(this);
		if (god != null) {
			// Saved time and score overwrite the fresh objects' starting values.
			clock.setStartTime(god.getTime());
			scores.setScores(god.getScore());
		}
		ready = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas cns) {
		if (!ready) {
			if (starter != null) starter.draw(cns);
			return;
		}
		// The drawing order sets the stacking: board parts over the grid, the strip over board
		// parts, the dragged part over the strip, and the score movie and hint above everything.
		scores.draw(cns);
		clock.draw(cns);
		grid.draw(cns);
		for (Part part : picture.getParts()) {
			// Strip parts are drawn by part_list and the dragged part last, so each part is drawn
			// once.
			if (part != dragged && !part_list.isInLine(part)) part.draw(cns);
		}
		part_list.draw(cns);
		if (dragged != null) dragged.draw(cns);
		score_movie.draw(cns);
		image_helper.draw(cns);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!ready || !need2save) return true;
		float x = event.getX(), y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down on the hint button toggles it and marks the whole gesture as a hint touch.
			hint_touch = image_helper.isClicked(x, y);
			if (hint_touch) {
				image_helper.setOpenStat(!image_helper.isOpened());
				break;
			}
			moved = false;
			down_x = x;
			down_y = y;
			// Any point at or below the strip's top counts as a strip touch, whatever x is.
			from_line = part_list.isInside(y);
			touched = from_line ? part_list.getPartAt(x) : getLoosePartAt(x, y);
			// A strip part is not dragged yet, because the gesture may still turn out to be a
			// scroll or a tap.
			if (!from_line) dragged = touched;
			// Raising the part in Picture's order makes onDraw draw it above the others and makes
			// getLoosePartAt find it first.
			if (dragged != null) picture.toTop(dragged);
			break;
		case MotionEvent.ACTION_MOVE:
			if (hint_touch) break;
			// Once set, moved stays set for the rest of the gesture, so a drag that comes back to
			// its start is not a tap.
			if (Math.abs(x - down_x) > TAP_SLOP || Math.abs(y - down_y) > TAP_SLOP) moved = true;
			if (dragged != null) {
				// Moves the part by the step since the last event, so it keeps its offset from the
				// finger.
				dragged.setPosition(dragged.getX() + x - last_x, dragged.getY() + y - last_y);
			} else if (from_line && part_list.isInside(y)) {
				// last_x - x is positive when the finger moves left, which scrolls forward; a move
				// from 200 to 190 adds 10 to startX.
				part_list.scroll(last_x - x);
			} else if (touched != null) {
				// the part leaves the strip under the finger
				part_list.take(touched);
				dragged = touched;
				// The part is centred on the finger, because it no longer sits in its slot.
				dragged.setPosition(x - dragged.getTotal_size_x() / 2, y - dragged.getTotal_size_y() / 2);
				picture.toTop(dragged);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (hint_touch) break;
			// A touch that never passed TAP_SLOP turns the part, whether it lies on the board or
			// in the strip.
			if (!moved && touched != null) {
				touched.turn();
				SoundManager.playSound(1);
			} else if (dragged != null) {
				drop(dragged, x, y);
			}
			// Both are cleared on every up, so the next down starts with no part.
			touched = null;
			dragged = null;
			break;
		}
		// Kept for every event, the down included, so the first move's step is measured from the
		// down point.
		last_x = x;
		last_y = y;
		invalidate();
		return true;
	}

	/** The topmost part on the board under x, y that is not yet in its place. */
	Part getLoosePartAt(float x, float y) {
		Part[] parts = picture.getParts();
		// Scanning from the end of the drawing order returns the part drawn on top.
		for (int i = parts.length - 1; i >= 0; i--) {
			Part part = parts[i];
			// Parts already in place can't be picked up again.
			if (!part.isInPosition() && !part_list.isInLine(part) && part.contains(x, y)) return part;
		}
		return null;
	}

	/**
	 * A part dropped in the strip goes back to the line's end. On the board it snaps into its own
	 * cell when it lies near it in state 0 (+100), else it stays where it is (+0).
	 */
	void drop(Part part, float x, float y) {
		// The strip test uses the finger's y, not the part's position.
		if (part_list.isInside(y)) {
			part_list.add(part);
			return;
		}
		// A null cell means no snap, and the part stays where it was dragged.
		Cell cell = grid.underGravitation(part);
		if (cell != null) {
			// Puts the facet, which sits local_x, local_y inside the part's bitmap, exactly on the
			// cell's corner.
			part.setPosition(cell.getX() - part.getLocal_x(), cell.getY() - part.getLocal_y());
			part.setInPosition(true);
			scores.add(100);
		}
		// Variant 1 plays for a snap and 0 for a plain drop, at the drop point.
		score_movie.initMovie(cell != null ? 1 : 0, x, y);
		// The grid is checked after every board drop, whether it snapped or not.
		if (grid.fillRight(picture)) endGame();
	}

	/** The picture is complete: the clock stops, the time bonus is set and Chronicler opens. */
	void endGame() {
		// The time bonus is read from the clock before the clock is stopped.
		scores.setTimeScores(clock.getRemainingTime());
		clock.stop(true);
		need2save = false;
		new Chronicler(owner).show();
	}

	public int getMenu_size_y() {
		return menu_size_y;
	}

	public Clock getClock() {
		return clock;
	}

	public Scores getScores() {
		return scores;
	}

	public int getImageResourse() {
		return imageResourse;
	}

	public Picture getPicture() {
		return picture;
	}

	public PartList getPartList() {
		return part_list;
	}

	public boolean isNeed2save() {
		return need2save;
	}

	/** Stops and drops what the game made; the init thread is stopped first. */
	public void destroy() {
		// Clearing ready first makes onDraw and onTouchEvent stop using the objects released
		// below.
		ready = false;
		if (starter != null) starter.destroy();
		if (clock != null) clock.destroy();
		if (scores != null) scores.destroy();
		if (image_helper != null) image_helper.destroy();
		if (score_movie != null) score_movie.destroy();
		if (grid != null) grid.destroy();
		if (part_list != null) part_list.destroy();
		if (picture != null) picture.destroy();
		picture = null;
	}
}
