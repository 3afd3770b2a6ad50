/*
 * Keeps the strip as an array whose first count entries form the line. The constructor fills it
 * either from Picture, shuffled, or from the saved line. Every change (scroll, take, add) ends in
 * layout, which writes each line part's screen position from its slot index and startX. Panel
 * routes touches and drawing through isInside, getPartAt and isInLine.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

/**
 * The strip of slots at the bottom of the screen that holds the parts not yet on the board. parts
 * holds the line: a leading run of parts, then nulls. startX is how far the strip is scrolled, to a
 * fraction of a pixel, and startY its top.
 */
class PartList {
	/**
	 * Static, and overwritten with the background's height by each constructor, so it follows the
	 * size the resource decodes to.
	 */
	static float sizeY = 76;

	Bitmap line_bg;
	Part[] parts;
	int count = 0;
	float startX = 0;
	int startY;
	int screen_width;

	/**
	 * A new game puts every part in the line, shuffled and randomly turned. A
	 * continued game takes the saved line and scroll.
	 */
	public PartList(Panel owner, Picture picture, int sw, int sh, WrapperDB.LineData[] line, int start_x) {
		line_bg = BitmapFactory.decodeResource(owner.getResources(), R.drawable.line_bg_76x76);
		sizeY = line_bg.getHeight();
		screen_width = sw;
		// The strip's top lies sizeY above the bottom of the screen.
		startY = sh - (int)sizeY;
		parts = new Part[picture.getParts().length];

		if (!owner.need2continue) {
			Random rand = new Random();
			for (Part part : picture.getParts()) {
				// Each part gets a random turn of 0 to 3 quarters.
				part.setState(rand.nextInt(4));
				parts[count++] = part;
			}
			// Fisher-Yates shuffle: each position from the end swaps with a random one at or
			// before it, so every order is equally likely.
			for (int i = count - 1; i > 0; i--) {
				int j = rand.nextInt(i + 1);
				Part tmp = parts[i];
				parts[i] = parts[j];
				parts[j] = tmp;
			}
		} else {
			// getLine gives null when no part was left in the line
			if (line != null) for (WrapperDB.LineData ld : line) parts[count++] = picture.getPartById(ld.getPartId());
			startX = start_x;
		}
		layout();
	}

	public Part[] getParts() {
		return parts;
	}

	public int getStartX() {
		return Math.round(startX);
	}

	public int getStartY() {
		return startY;
	}

	boolean isInside(float y) {
		return y >= startY;
	}

	boolean isInLine(Part part) {
		for (int i = 0; i < count; i++) if (parts[i] == part) return true;
		return false;
	}

	/** The part in the slot under x, or null. */
	Part getPartAt(float x) {
		// With 76-pixel slots, startX 30 and x 100, (100 + 30) / 76 gives slot 1.
		int i = (int)((x + startX) / line_bg.getWidth());
		// The x + startX >= 0 test catches small negative sums that the int cast would truncate to
		// slot 0.
		return (x + startX >= 0 && i < count) ? parts[i] : null;
	}

	void scroll(float dx) {
		// Clamps to the range from 0 to the line's width minus the screen width; a line narrower
		// than the screen gives a negative upper bound, which max turns into 0. With 11 parts of
		// 76 on a 480 screen the limit is 836 - 480 = 356.
		startX = Math.max(0, Math.min(startX + dx, count * line_bg.getWidth() - screen_width));
		layout();
	}

	/** Takes the part out of the line; the rest close up. */
	void take(Part part) {
		int i = 0;
		while (parts[i] != part) i++;
		for (; i < count - 1; i++) parts[i] = parts[i + 1];
		parts[--count] = null;
		// scroll(0) clamps startX again for the shorter line and lays it out.
		scroll(0);
	}

	/** Puts the part back at the line's end. */
	void add(Part part) {
		// The array has one slot per picture part, so there is room while each part is in the line
		// at most once.
		parts[count++] = part;
		layout();
	}

	/** Centres each part of the line in its slot. */
	void layout() {
		int size = line_bg.getWidth();
		for (int i = 0; i < count; i++) {
			// The slot's left edge minus the scroll, plus half the spare width, centres the part:
			// slot 2 of 76 with startX 30 and a 62-pixel part gives 152 - 30 + 7 = 129.
			parts[i].setPosition(i * size - startX + (size - parts[i].getTotal_size_x()) / 2,
					startY + (size - parts[i].getTotal_size_y()) / 2);
		}
	}

	public void draw(Canvas cns) {
		int size = line_bg.getWidth();
		// The first tile starts at -(startX mod size), so the tiles move with the scroll and
		// repeat to the screen's right edge, even past the line's end.
		for (float x = -(startX % size); x < screen_width; x += size) cns.drawBitmap(line_bg, x, startY, null);
		for (int i = 0; i < count; i++) parts[i].draw(cns);
	}

	public void destroy() {
		line_bg = null;
		parts = null;
	}
}
