/*
 * Returns locale-specific bitmaps for the loading screen and the hint button. The language code is
 * read once in init, which must be called with a context before any getter. "ru" and "zh" have
 * their own drawables, and every other language uses the default one. Each getter decodes a fresh
 * bitmap on every call.
 */
package com.obririo.games.oldphoto.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

//предполагается, что все изображения определяются для инициализации и дальнейшей работы
public class LocalImage {
	static Context context;
	static String locale;
	
	public static void init(Context ctx){
		context = ctx;
		// Only the two-letter language code is kept, so regional variants of the same language
		// share one image.
		locale = context.getResources().getConfiguration().locale.getLanguage();
		Log.d("PUZZLE", "Current locale: " + locale);
	}
	
	
	static Bitmap getLoadingImage(){
		int res;
		
		if(locale.equals("ru")) res = R.drawable.loading_image_140_20_ru;
		else if(locale.equals("zh")) res = R.drawable.loading_image_zh;
		else res = R.drawable.loading_image_100_20;
		
		return BitmapFactory.decodeResource(context.getResources(), res);
	}
	
	
	static Bitmap getShowHintImage(){
		int res;
		
		if(locale.equals("ru")) res = R.drawable.show_hint_116x24_ru;
		else if(locale.equals("zh")) res = R.drawable.show_hint_zh;
		else res = R.drawable.show_hint_116x24;
		
		return BitmapFactory.decodeResource(context.getResources(), res);
	}

	
	static Bitmap getHideHintImage(){
		int res;
		
		if(locale.equals("ru")) res = R.drawable.hide_hint_116x24_ru;
		else if(locale.equals("zh")) res = R.drawable.hide_hint_zh;
		else res = R.drawable.hide_hint_116x24;
		
		return BitmapFactory.decodeResource(context.getResources(), res);
	}
	
	
}
