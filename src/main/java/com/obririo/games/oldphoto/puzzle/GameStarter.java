/*
 * Shows a centred loading image over a 16-segment progress bar while a background thread runs
 * panel.initGame. initGame reports percent values through message_handler, which runs on the
 * thread that created the handler. Each message updates the lit segment count and invalidates the
 * bar area. A value of exactly 100 hands control back through owner.postInitGame. The draw,
 * initMovie and destroy methods are synchronized and share destroy_flag.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

class GameStarter {
	static final int DRAW_ACTION = 0;
	static final int FINAL_ACTION = 1;
	
	long ads_time = 2500;
	int total_pb_parts_num = 16;
	int current_pb_parts_num = 0;
	Bitmap loading_image;
	Bitmap pb_light, pb_dark;
	float pb_x, pb_y, pic_x, pic_y;
	Panel owner;
	Thread init_thread;
	boolean destroy_flag = false;
	
	/*
	 * Handle progress bar states
	 * */
	private Handler message_handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// The percentage arrives in msg.what, and anything above 97 counts as a full bar. With
			// 16 segments, 50 lights 16*50/100 = 8 segments, and 98 lights all 16.
			current_pb_parts_num = total_pb_parts_num * (msg.what>97 ? 100 : msg.what) / 100;
			//invalidate screen
			Rect redraw_rect = new Rect((int)pb_x, (int)pb_y, 
										(int)(pb_x + pb_light.getWidth()*total_pb_parts_num), 
										(int)(pb_y + pb_light.getHeight()));
			owner.invalidate(redraw_rect);
			
			//call owner if loading is done
			if(msg.what == 100){
				owner.postInitGame();
			}
		}
    };
	

	
	public GameStarter(Panel o, int screen_width, int screen_height){
		owner = o;
		
		//prepare images
		loading_image = LocalImage.getLoadingImage();
		pb_light = BitmapFactory.decodeResource(owner.getResources(), R.drawable.progressbar_light_10x10);
		pb_dark = BitmapFactory.decodeResource(owner.getResources(), R.drawable.progressbar_dark_10x10);
		
		//set loading image and progress bar coordinates
		pic_x = (screen_width - loading_image.getWidth()) / 2;
		pic_y = (screen_height - pb_light.getHeight() - loading_image.getHeight()) / 2;
		pb_x = (screen_width - pb_light.getWidth() * total_pb_parts_num) / 2;
		pb_y = pic_y + loading_image.getHeight();
	}

	/*
	 * start the game initialization thread
	 * */
	public synchronized void initMovie() {
		// Once destroy has set the flag, no new init thread is started.
		if(!destroy_flag) {
			init_thread = new Thread(new InitRunner(owner));
			init_thread.start();
		}
	}
	
	/*
	 * interrupt the initialization thread and wait for it to finish
	 * */
	public synchronized void destroy() {
		// Blocks the caller until initGame returns after the interrupt. The flag is set only when
		// a thread is still running.
		if(init_thread != null && init_thread.isAlive()) {
			destroy_flag = true;
			
			try{
				init_thread.interrupt();
				init_thread.join();
			}catch(Exception e){}
		}
	}

	synchronized void draw(Canvas cns){
		cns.drawBitmap(loading_image, pic_x, pic_y, StyleConfig.simple_trunsparent_paint);
		int x = 0;
		for(int i=0; i<current_pb_parts_num; i++){
			cns.drawBitmap(pb_light, pb_x+x, pb_y, StyleConfig.simple_paint);
			x+=pb_light.getWidth();
		}
		// Both loops advance by the lit segment width, so lit and dark segments must be the same
		// width to line up.
		for(int i=current_pb_parts_num; i<total_pb_parts_num; i++){
			cns.drawBitmap(pb_dark, pb_x+x, pb_y, StyleConfig.simple_paint);
			x+=pb_light.getWidth();
		}
	}
	
	class InitRunner implements Runnable {
		Panel panel;
		public InitRunner(Panel p){panel = p;}
		@Override
		public void run(){
			// Any exception is logged with its full stack trace and swallowed, and the thread then
			// just ends.
			try{
				panel.initGame(message_handler);
			}catch(Exception e){
		    	StringWriter sw = new StringWriter();
		    	PrintWriter pw = new PrintWriter(sw);
		    	e.printStackTrace(pw);
		    	Log.e("PUZZLE", "ERROR: " + sw.toString());
			}
			
	    }	
	}
}
