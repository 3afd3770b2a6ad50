/*
 * Loads the picture, has Borders measure the facet from tab_mask and cuts the picture into Part
 * objects, with new random tabs or rebuilt from saved PartData. Two arrays share the parts:
 * parts_by_id for lookup and parts for the drawing order that toTop changes. Progress goes to the
 * handler after each part, and an interrupt check comes before each one. init is set only after
 * the last part.
 */
package com.obririo.games.oldphoto.puzzle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.util.Random;

/**
 * The chosen picture cut into cols x rows parts of one facet each. Part id and cell index are
 * column * rows + row, as Grid fills its cells. parts is kept in drawing order.
 */
class Picture {
	Bitmap bitmap;
	int cols, rows;
	Part[] parts;
	Part[] parts_by_id;
	boolean init = false;

	/**
	 * saved holds the parts of a continued game (their tabs, turns, places and order), or is null
	 * for a new game, whose inner sides get random tabs. Progress runs up to 69.
	 */
	public Picture(Resources res, int imageResourse, Bitmap tab_mask, WrapperDB.PartData[] saved, Handler message_handler) {
		bitmap = BitmapFactory.decodeResource(res, imageResourse);
		Borders borders = new Borders(tab_mask);
		int facet_size = borders.facet_size;
		// Integer division drops any strip narrower than a facet at the right and bottom edges.
		cols = bitmap.getWidth() / facet_size;
		rows = bitmap.getHeight() / facet_size;
		int num = cols * rows;

		// right[c][r] is the tab of part (c, r) towards (c+1, r), bottom[c][r] towards (c, r+1)
		Random rand = new Random();
		Boolean[][] right = new Boolean[cols][rows];
		Boolean[][] bottom = new Boolean[cols][rows];
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				// The last column and the last row keep null, so those outer sides stay straight.
				if (c < cols - 1) right[c][r] = rand.nextBoolean();
				if (r < rows - 1) bottom[c][r] = rand.nextBoolean();
			}
		}

		parts_by_id = new Part[num];
		parts = new Part[num];
		for (int id = 0; id < num; id++) {
			// Returning here leaves init false, which Panel checks.
			if (Thread.currentThread().isInterrupted()) return;
			int c = id / rows, r = id % rows;
			Part part;
			if (saved != null) {
				WrapperDB.PartData pd = saved[id];
				part = new Part(id, bitmap, c, r, borders, pd.getLtab(), pd.getTtab(), pd.getRtab(), pd.getBtab());
				part.setState(pd.getTurn());
				part.setInPosition(pd.getInPosition());
				part.setPosition(pd.getX(), pd.getY());
				// saved is indexed by id, and each part goes back to its old place in the drawing
				// order.
				parts[pd.getOrder()] = part;
			} else {
				// The left tab is the opposite of the left neighbour's right tab, so one piece's
				// knob fills the other's notch; the top tab is matched against the piece above in
				// the same way.
				part = new Part(id, bitmap, c, r, borders,
						c > 0 ? !right[c - 1][r] : null, r > 0 ? !bottom[c][r - 1] : null,
						right[c][r], bottom[c][r]);
				parts[id] = part;
			}
			parts_by_id[id] = part;
			// With 12 parts, part 11 reports 11 * 69 / 12 = 63, so this stage never reports 69
			// itself.
			message_handler.sendMessage(Message.obtain(message_handler, id * 69 / num));
		}
		borders.destroy();
		init = true;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public Part getPartById(int id) {
		return parts_by_id[id];
	}

	public Part[] getParts() {
		return parts;
	}

	/** Moves the part to the end of the drawing order, so it is drawn over the others. */
	void toTop(Part part) {
		int i = 0;
		while (parts[i] != part) i++;
		// Shifting the later parts down by one keeps their relative order.
		for (; i < parts.length - 1; i++) parts[i] = parts[i + 1];
		parts[parts.length - 1] = part;
	}

	public boolean isInit() {
		return init;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void destroy() {
		for (Part part : parts) if (part != null) part.destroy();
		bitmap = null;
	}
}
