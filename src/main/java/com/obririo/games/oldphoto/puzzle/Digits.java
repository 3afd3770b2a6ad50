/*
 * Holds scaled bitmaps for the ten digit glyphs and turns numbers or digit strings into arrays of
 * those glyphs, left to right. The constructor must run first, because the static getters only
 * read the fields that it fills.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

class Digits {
	/**
	 * Each glyph is replaced by its scaled copy at the end of the constructor, so after
	 * construction these hold the menu-height versions.
	 */
	static Bitmap d1;
	static Bitmap d2;
	static Bitmap d3;
	static Bitmap d4;
	static Bitmap d5;
	static Bitmap d6;
	static Bitmap d7;
	static Bitmap d8;
	static Bitmap d9;
	static Bitmap d0;
	
	
	public Digits(Panel owner){
		Matrix matrix = new Matrix();
		int size_new_y = owner.getMenu_size_y();
		d1 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d1_10x24);
		d2 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d2_10x24);
		d3 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d3_10x24);
		d4 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d4_10x24);
		d5 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d5_10x24);
		d6 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d6_10x24);
		d7 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d7_10x24);
		d8 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d8_10x24);
		d9 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d9_10x24);
		d0 = BitmapFactory.decodeResource(owner.getResources(), R.drawable.d0_10x24);
		
		Bitmap digits[] = new Bitmap[] {d1, d2, d3, d4, d5, d6, d7, d8, d9, d0};
		
		for(int i = 0; i < digits.length; i++){
			Bitmap d = digits[i];
			// The scale factor makes the glyph exactly as tall as the menu bar and keeps the
			// aspect ratio. For example, a menu height of 48 and a 24-pixel glyph give k = 2.0, so
			// the glyph doubles in both dimensions.
			float k = (float) size_new_y / d.getHeight();
			matrix.setScale(k,k);
			digits[i] = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), matrix, false);
		}
		// The scaled bitmaps exist only in the local array, so they are copied back into the
		// static fields here.
		d1 = digits[0]; d2 = digits[1]; d3 = digits[2]; d4 = digits[3]; d5 = digits[4];
		d6 = digits[5]; d7 = digits[6]; d8 = digits[7]; d9 = digits[8]; d0 = digits[9];
	}
	
	
	/**
	 * Values 1 to 9 map to their glyph; every other value, including 0, negatives and 10 or more,
	 * falls to the zero glyph.
	 */
	public static Bitmap getDigit(int d){
		Bitmap d_res;
		switch(d){
		case 1: d_res=d1; break;
		case 2: d_res=d2; break;
		case 3: d_res=d3; break;
		case 4: d_res=d4; break;
		case 5: d_res=d5; break;
		case 6: d_res=d6; break;
		case 7: d_res=d7; break;
		case 8: d_res=d8; break;
		case 9: d_res=d9; break;
		default: d_res=d0;
		}
		return d_res;
	}


	/**
	 * A negative number becomes a string with a leading '-', which fails to parse and is drawn as
	 * a zero glyph.
	 */
	public static Bitmap[] getArray(int number) {
		String str_number;
		str_number = Integer.toString(number);
		
		return getArray(str_number);
	}


	/**
	 * Returns one glyph per character, so an empty string gives an empty array. Any character that
	 * does not parse as a digit is logged and shown as 0.
	 */
	public static Bitmap[] getArray(String str_number) {
		int len = str_number.length();
		Bitmap[] array = new Bitmap[len];
		int tmp_digit;
		
		for(int i=0; i<len; i++){
			try{
				tmp_digit = new Integer(str_number.substring(i, i+1)).intValue();
			}catch(Exception e){
				Log.e("PUZZLE", e.toString());
				Log.e("PUZZLE", "Can not convert char to digit (use default value 0)");
				tmp_digit = 0;
			}
			array[i] = getDigit(tmp_digit);
		}
		return array;
	}
	
	
}
