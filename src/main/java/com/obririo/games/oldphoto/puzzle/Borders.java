/*
 * Turns one tab mask bitmap into twelve side outlines for puzzle pieces: for each of the four
 * sides, a straight edge, an outer tab and an inner tab. The constructor builds all of them up
 * front. It copies only the mask's exactly black pixels, mirrors them top to bottom for inner
 * tabs, and rotates the top-facing result by 270, 90 or 180 degrees for the left, right and bottom
 * sides. Four getters then pick one outline per side from a three-state Boolean, and destroy drops
 * every reference.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

class Borders {
	Bitmap leftEdge;
	Bitmap topEdge;
	Bitmap rightEdge;
	Bitmap bottomEdge;

	/**
	 * Outer tabs keep the mask's orientation before rotation, while the inner tabs below are its
	 * vertical mirror.
	 */
	Bitmap leftOuterTab;
	Bitmap topOuterTab;
	Bitmap rightOuterTab;
	Bitmap bottomOuterTab;

	Bitmap leftInnerTab;
	Bitmap topInnerTab;
	Bitmap rightInnerTab;
	Bitmap bottomInnerTab;

	
	/**
	 * facet_height is taken from the mask's height and facet_size from its width, and every
	 * working bitmap is built at these dimensions before rotation.
	 */
	int facet_height;
	int facet_size;
	
	public Borders(Bitmap t) {
		
		int i,j;
		Bitmap bm;
		Matrix m;
		// Mask pixels must match it exactly, so anti-aliased or grey pixels are ignored.
		int tab_mask_color = Color.BLACK;
		
		facet_height = t.getHeight();
		facet_size = t.getWidth();
		//left Edge
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		// The edge outline is one black row at y = 0, which reads as a top side; the 270 degree
		// rotation below moves it to the left column.
		for(i=0; i<facet_size; i++) bm.setPixel(i, 0, tab_mask_color);
		m = new Matrix();
		m.postRotate(270f, facet_size/2, facet_height/2);		
		// When createBitmap is given a 90 or 270 degree matrix, the returned bitmap has its width
		// and height swapped, so the left and right outlines come out facet_height wide and
		// facet_size tall.
		leftEdge = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//top Edge
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) bm.setPixel(i, 0, tab_mask_color);
		// The top outline is used as drawn, with no rotation.
		topEdge = bm;

		//right Edge
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) bm.setPixel(i, 0, tab_mask_color);
		m = new Matrix();
		m.postRotate(90f, facet_size/2, facet_height/2);		
		rightEdge = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//bottom Edge
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) bm.setPixel(i, 0, tab_mask_color);
		m = new Matrix();
		m.postRotate(180f, facet_size/2, facet_height/2);		
		bottomEdge = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//left Outer Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		// Pixels of t that are not black are skipped and stay transparent, as they are in a
		// freshly created ARGB_8888 bitmap.
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, j) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(270f, facet_size/2, facet_height/2);		
		leftOuterTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//top Outer Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, j) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		topOuterTab = bm;

		//right Outer Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, j) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(90f, facet_size/2, facet_height/2);		
		rightOuterTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//bottom Outer Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, j) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(180f, facet_size/2, facet_height/2);		
		bottomOuterTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//left Inner Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		// Reading source row facet_height-j-1 into row j mirrors the mask vertically, so the inner
		// tab points the opposite way from the outer one; with a height of 20, source row 0 lands
		// in row 19.
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, facet_height-j-1) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(270f, facet_size/2, facet_height/2);		
		leftInnerTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//top Inner Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, facet_height-j-1) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		topInnerTab = bm;

		//right Inner Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, facet_height-j-1) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(90f, facet_size/2, facet_height/2);		
		rightInnerTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);

		//bottom Inner Tab
		bm = Bitmap.createBitmap(facet_size, facet_height, Bitmap.Config.ARGB_8888);
		for(i=0; i<facet_size; i++) for(j=0; j<facet_height; j++) if (t.getPixel(i, facet_height-j-1) == tab_mask_color) bm.setPixel(i, j, tab_mask_color);
		m = new Matrix();
		m.postRotate(180f, facet_size/2, facet_height/2);		
		bottomInnerTab = Bitmap.createBitmap(bm, 0, 0, facet_size, facet_height, m, false);
}	
	/**
	 * A null argument selects the straight edge, true selects the outer tab and false the inner
	 * tab; the other three getters follow the same rule.
	 */
	public Bitmap getLeftBm(Boolean b) {
			if (b == null) return leftEdge;
			if (b.booleanValue()) return leftOuterTab;
			
			return leftInnerTab; 

	}

	public Bitmap getTopBm(Boolean b) {
		if (b == null) return topEdge;
		if (b.booleanValue()) return topOuterTab;
		
		return topInnerTab; 
	}

	public Bitmap getRightBm(Boolean b) {
				if (b == null) return rightEdge;
		if (b.booleanValue()) return rightOuterTab;
		
		return rightInnerTab; 
	}

	public Bitmap getBottomBm(Boolean b) {
				if (b == null) return bottomEdge;
		if (b.booleanValue()) return bottomOuterTab;
		
		return bottomInnerTab; 
	}

	/**
	 * Only the references are cleared and the bitmaps are not recycled here; after this call every
	 * getter returns null.
	 */
	public void destroy() {
		bottomInnerTab = null;
		bottomOuterTab = null;
		bottomEdge = null;
		rightInnerTab = null;
		rightOuterTab = null;
		rightEdge = null;
		topInnerTab = null;
		topOuterTab = null;
		topEdge = null;
		leftInnerTab = null;
		leftOuterTab = null;
		leftEdge = null;
	}

}
