/*
 * Draws the hint button in the top-left corner. When the hint is open, it darkens the whole screen
 * and shows the full picture centred on top. Panel is expected to toggle the state through
 * setOpenStat after isClicked returns true.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

class ImageHelper {
	Bitmap pointer, pointer_opened, bitmap;
	Boolean is_opened = false;
	int size_x, size_y;
	Rect background;
	int screen_size_x, screen_size_y;
	
	public ImageHelper(Panel owner){
		screen_size_x = owner.getWidth();
		screen_size_y = owner.getHeight();

		Picture picture = owner.getPicture();
		
		if(picture == null) Log.e("PUZZLE", "Picture object undefined!!!");
		
		bitmap = picture.getBitmap();
		
		pointer = LocalImage.getShowHintImage();
		pointer_opened = LocalImage.getHideHintImage();
		
		size_x = pointer.getWidth();
		size_y = pointer.getHeight();
	}
	
	
	public int getSizeX() {
		return size_x;
	}
	
	public void destroy(){
		bitmap = null;
		pointer = null;
		pointer_opened = null;
	}
	
	
	public void setOpenStat(boolean opened){
		is_opened = opened;
	}
	
	public boolean isOpened(){
		return is_opened;
	}
	
	
	boolean isClicked(float x, float y){
		boolean result;
		
		// While the hint is open, a touch anywhere counts as a click, so any tap can close it.
		// When closed, only the button bounds count. Both cases play sound 2.
		if(is_opened){
			SoundManager.playSound(2);
			result = true;
		}else if(0<=x && x<size_x && 0<=y && y<size_y){
			SoundManager.playSound(2);
			result = true;
		}else result = false;
		
		return result;
	}
	
	public void draw(Canvas cns){
		Bitmap p = pointer;
		
		if(is_opened){
			p = pointer_opened;
			// Drawing the translucent dark layer three times stacks the alpha to darken the screen
			// further.
			cns.drawRect(0, 0, screen_size_x, screen_size_y, StyleConfig.dark_trunsparent_paint);
			cns.drawRect(0, 0, screen_size_x, screen_size_y, StyleConfig.dark_trunsparent_paint);
			cns.drawRect(0, 0, screen_size_x, screen_size_y, StyleConfig.dark_trunsparent_paint);
			cns.drawBitmap(bitmap, 
					(screen_size_x - bitmap.getWidth())/2, 
					(screen_size_y - bitmap.getHeight())/2, null);
		}
		
		cns.drawBitmap(p, 0, 0, StyleConfig.simple_paint);
	}
	
}
