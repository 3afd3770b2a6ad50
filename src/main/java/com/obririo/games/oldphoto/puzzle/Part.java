/*
 * Builds and draws one jigsaw piece. The constructor sizes the bitmap from the four tab flags, and
 * generatePartBitmap copies that area of the full picture, keeps the square facet and has drawSide
 * shape each side through Borders' masks. Panel and PartList move the piece by setting x, y.
 * Turning only changes state, which draw applies as a rotation.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * One piece of the picture. Its geometry is the one Cell draws: the facet sits at local_x, local_y
 * inside a bitmap that grows by a tab height on each side whose tab is out. x, y is the bitmap's
 * corner and state the turn, in quarters.
 */
class Part {
	int id;
	int state = 0;
	boolean in_position = false;
	float x, y;
	int local_x, local_y;
	int total_size_x, total_size_y;
	int facet_size;

	/**
	 * Boxed so that null can mark a straight side; Boolean.TRUE.equals and the null test in
	 * drawSide handle all three values without unboxing null.
	 */
	Boolean left_tab, top_tab, right_tab, bottom_tab;
	Bitmap bitmap;

	public Part(int _id, Bitmap picture, int col, int row, Borders borders, Boolean lt, Boolean tt, Boolean rt, Boolean bt) {
		id = _id;
		left_tab = lt;
		top_tab = tt;
		right_tab = rt;
		bottom_tab = bt;
		facet_size = borders.facet_size;
		int tab_height = borders.facet_height;

		// With facet_size 50 and facet_height 12, a part with its left and bottom tabs out gets
		// local_x 12, local_y 0 and a 62 x 62 bitmap.
		local_x = Boolean.TRUE.equals(left_tab) ? tab_height : 0;
		local_y = Boolean.TRUE.equals(top_tab) ? tab_height : 0;
		total_size_x = facet_size + local_x + (Boolean.TRUE.equals(right_tab) ? tab_height : 0);
		total_size_y = facet_size + local_y + (Boolean.TRUE.equals(bottom_tab) ? tab_height : 0);

		// The source rectangle starts a tab height left of or above the cell when that tab is out,
		// so the knob's picture comes from the neighbouring cell; Picture gives edge sides null
		// tabs, so the rectangle stays inside the picture.
		generatePartBitmap(picture, col * facet_size - local_x, row * facet_size - local_y, borders);
	}

	/**
	 * Takes the picture under the part and draws Borders' side bitmaps on its four sides: an outer
	 * tab keeps the picture only inside the knob, an inner tab cuts the knob out of the facet and a
	 * straight side gets its edge line.
	 */
	protected void generatePartBitmap(Bitmap picture, int pic_x, int pic_y, Borders b) {
		int[] source = new int[total_size_x * total_size_y];
		// source uses stride total_size_x, so pixel (i, j) sits at j * total_size_x + i in both
		// arrays.
		picture.getPixels(source, 0, total_size_x, pic_x, pic_y, total_size_x, total_size_y);
		// pixels starts all Color.TRANSPARENT, and the loop copies only the facet; knob pixels
		// outside it appear only where drawSide writes them.
		int[] pixels = new int[source.length];
		for (int i = 0; i < total_size_x; i++) {
			for (int j = 0; j < total_size_y; j++) {
				boolean in_facet = i >= local_x && i < local_x + facet_size && j >= local_y && j < local_y + facet_size;
				if (in_facet) pixels[j * total_size_x + i] = source[j * total_size_x + i];
			}
		}
		// each side bitmap lies along its own edge of the part's bitmap
		Bitmap left = b.getLeftBm(left_tab), top = b.getTopBm(top_tab), right = b.getRightBm(right_tab), bottom = b.getBottomBm(bottom_tab);
		drawSide(left, left_tab, 0, local_y, source, pixels);
		drawSide(top, top_tab, local_x, 0, source, pixels);
		// The right and bottom sides are placed flush with the far edges by the side bitmap's own
		// width or height.
		drawSide(right, right_tab, total_size_x - right.getWidth(), local_y, source, pixels);
		drawSide(bottom, bottom_tab, local_x, total_size_y - bottom.getHeight(), source, pixels);
		bitmap = Bitmap.createBitmap(pixels, total_size_x, total_size_y, Bitmap.Config.ARGB_8888);
	}

	private void drawSide(Bitmap side, Boolean tab, int sx, int sy, int[] source, int[] pixels) {
		for (int i = 0; i < side.getWidth(); i++) {
			for (int j = 0; j < side.getHeight(); j++) {
				// Only black mask pixels mark the side's shape; every other pixel is left as it
				// is.
				if (side.getPixel(i, j) != Color.BLACK) continue;
				int k = (sy + j) * total_size_x + sx + i;
				if (tab == null) pixels[k] = Color.BLACK;
				else pixels[k] = tab ? source[k] : Color.TRANSPARENT;
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
	}

	/** A quarter turn clockwise. */
	public void turn() {
		// States run 0 to 3 and wrap, so four taps bring a part back; state 0 is drawn unrotated.
		state = (state + 1) % 4;
	}

	public Boolean isInPosition() {
		return in_position;
	}

	public void setInPosition(boolean p) {
		in_position = p;
	}

	public Boolean hasLeft_tab() {
		return left_tab;
	}

	public Boolean hasTop_tab() {
		return top_tab;
	}

	public Boolean hasRight_tab() {
		return right_tab;
	}

	public Boolean hasBottom_tab() {
		return bottom_tab;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPosition(float _x, float _y) {
		x = _x;
		y = _y;
	}

	public int getLocal_x() {
		return local_x;
	}

	public int getLocal_y() {
		return local_y;
	}

	public int getTotal_size_x() {
		return total_size_x;
	}

	public int getTotal_size_y() {
		return total_size_y;
	}

	public int getFacet_size() {
		return facet_size;
	}

	/**
	 * Tests the unrotated bitmap rectangle, with the left and top edges inclusive and the right
	 * and bottom exclusive.
	 */
	boolean contains(float px, float py) {
		return x <= px && px < x + total_size_x && y <= py && py < y + total_size_y;
	}

	public void draw(Canvas cns) {
		cns.save();
		// Rotates about the bitmap's centre, so a turned part keeps its centre; save and restore
		// keep the rotation off later drawing.
		cns.rotate(90 * state, x + total_size_x / 2f, y + total_size_y / 2f);
		cns.drawBitmap(bitmap, x, y, null);
		cns.restore();
	}

	public void destroy() {
		bitmap = null;
	}
}
