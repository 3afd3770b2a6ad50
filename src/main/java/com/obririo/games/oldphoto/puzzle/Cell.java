/*
 * Builds and draws one puzzle piece's outline. The constructor copies the tab flags and layout
 * sizes from a Part, takes the tab height from the mask's height, and calls generatePartBitmap.
 * That method paints a transparent total_size_x by total_size_y bitmap, draws a straight black
 * line on each side whose flag is null, and copies the mask's black pixels onto every other side,
 * turned to face that side and mirrored for inner tabs. draw then places the bitmap on a canvas,
 * offset by the local position.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

class Cell {
	int x, y; // Global coordinates
	int local_x, local_y;
	int total_size_x, total_size_y;

	/**
	 * Each flag has three states: null means a straight side, true a tab that sticks out, and
	 * false an inner tab.
	 */
	Boolean left_tab, top_tab, right_tab, bottom_tab;
	int facet_size;
	int tab_height;

	Bitmap bitmap;
	/**
	 * Fixed at 10 and, within this class, only read through getGravitation.
	 */
	int gravitation = 10;

	public Cell(int _x, int _y, Bitmap bm, Part m) {
		super();
		x = _x;
		y = _y;
		left_tab = m.hasLeft_tab();
		top_tab = m.hasTop_tab();
		right_tab = m.hasRight_tab();
		bottom_tab = m.hasBottom_tab();
		
		local_x = m.getLocal_x();
		local_y = m.getLocal_y();
		total_size_x = m.getTotal_size_x();
		total_size_y = m.getTotal_size_y();
		facet_size = m.getFacet_size();

		// The mask must be at least facet_size wide, and the total size must leave tab_height of
		// room on each tabbed side; otherwise getPixel or setPixel throws.
		tab_height = bm.getHeight();
		generatePartBitmap(bm);
	}

	public void destroy() {
		bitmap = null;		
	}

	protected void generatePartBitmap(Bitmap tab_mask) {

		bitmap = Bitmap.createBitmap(total_size_x, total_size_y, Bitmap.Config.ARGB_8888);
		
		int i,j;

		// Clearing tabs canvas and filling with trasparent color

		for (i = 0; i < total_size_x; i++) {
			for (j = 0; j < total_size_y; j++) {
				bitmap.setPixel(i, j, Color.TRANSPARENT);
			}
		}
		
		int tab_mask_color = Color.BLACK;

		// Drawing straight border lines where there is no tab
	
		if (left_tab == null) {
			for (i = 0; i < total_size_y; i++) bitmap.setPixel(0, i, Color.BLACK);
		}

		if (top_tab == null) {
			for (i = 0; i < total_size_x; i++) bitmap.setPixel(i, 0, Color.BLACK);
		}

		if (right_tab == null) {
			for (i = 0; i < total_size_y; i++) bitmap.setPixel(total_size_x-1, i, Color.BLACK);
		}

		if (bottom_tab == null) {
			for (i = 0; i < total_size_x; i++) bitmap.setPixel(i, total_size_y-1, Color.BLACK);
		}
		
		// coming from outside, creating left tab

		if (left_tab != null) {
			if (left_tab) {

				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							// Mask column j becomes the bitmap's x, and mask index i runs upward
							// from the bottom of the facet; with facet_size 100 and local_y 20,
							// mask pixel (0, 0) lands at (0, 119).
							bitmap.setPixel(j, facet_size-1-i + local_y, tab_mask_color); // rotating tab
						}
					}
				}
			} else { // creating from within, empty tab

				for (i = 0; i <  facet_size; i++) {
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							// Mirroring x to tab_height-1-j turns the same shape inward; with a
							// tab height of 20, the mask pixel from the example lands at (19,
							// 119).
							bitmap.setPixel(tab_height-1-j, facet_size-1-i + local_y, tab_mask_color); // rotating tab
						}
					}
				}

			}
		}
		

		// coming from outside, creating top tab

		if (top_tab != null) {
			if (top_tab) {
				for (i = 0; i <  facet_size; i++) {
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							// The top side needs no rotation: the mask is only shifted right by
							// local_x.
							bitmap.setPixel(i + local_x, j, tab_mask_color);
						}
					}
				}
			} else { // creating empty tab

				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							bitmap.setPixel(i + local_x, tab_height-1-j, tab_mask_color);
						}
					}
				}
			}

		}


		// coming from outside, creating right tab

		if (right_tab != null) {
			if (right_tab) {
				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							// Counting x back from the right border puts mask row 0 in the last
							// column, so the tab faces outward to the right.
							bitmap.setPixel(total_size_x-1-j, i + local_y, tab_mask_color);
						}
					}
				}
			} else { // creating empty tab
				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							bitmap.setPixel(
									total_size_x - tab_height + j,
									i + local_y, tab_mask_color); // rotating
																// tab
						}
					}
				}

			}
		}

		// coming from outside, creating bottom tab

		if (bottom_tab != null) {
			if (bottom_tab) {
				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							// Both axes are reversed here, which turns the mask half a turn so
							// that it sits along the bottom border.
							bitmap.setPixel(facet_size - 1 - i + local_x, total_size_y-j-1, tab_mask_color);
						}
					}
				}
			} else { // creating empty tab
				for (i = 0; i <  facet_size; i++) { 
					for (j = 0; j < tab_height; j++) {
						if (tab_mask.getPixel(i, j) == tab_mask_color) {
							bitmap.setPixel(facet_size - 1 - i + local_x, total_size_y - tab_height + j, tab_mask_color);
						}
					}
				}
			}
		}

	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getGravitation() {
		return gravitation;
	}

	public void draw(Canvas cns) {
		// Subtracting the local offsets means that x, y mark where the bitmap's local_x, local_y
		// point is drawn, and the tab space extends up and to the left of it.
		cns.drawBitmap(bitmap, x - local_x, y - local_y, null);
	}
}
