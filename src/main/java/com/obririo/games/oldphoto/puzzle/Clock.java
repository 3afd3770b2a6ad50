/*
 * Tracks elapsed game seconds against the wall clock and draws them as MM:SS at the top right of
 * the owning Panel's menu strip. start records the start time and launches a thread that posts a
 * message once a second to a Handler. The Handler invalidates that strip, so the panel redraws and
 * draw reads the current time. getTime recomputes and caches elapsed seconds while the clock runs,
 * and returns the last computed value once it is stopped. setStartTime shifts the start so that a
 * given number of seconds remains.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

class Clock {

	Thread runner;
	int max_time_limit = 3600; // Maximum time in secongs the game could run 60 min * 60 sec
	int max_seconds = 1200; //20 min * 60 sec	
	Panel owner;
	long start_time;
	long pause_time;
	boolean stoped = true;
	/**
	 * Holds the last elapsed value computed by getTime, which is returned unchanged while the
	 * clock is stopped.
	 */
	int time = 0;
	
	Bitmap dots_bm;

	public Clock(Panel p) {
		super();
		owner = p;

		dots_bm = BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.dots_5x24);

	    int high; // desired height of dots bitmap
		high =  owner.getMenu_size_y();
		// resize dots bitmap function in X and Y direction
		// keeping proportion inpact
		float scale = (float) high / dots_bm.getHeight();
		Matrix nm = new Matrix();
		nm.postScale(scale, scale);
		dots_bm = Bitmap.createBitmap(dots_bm, 0, 0,
				dots_bm.getWidth(), dots_bm.getHeight(), nm, false);

		start();
	}

	public void setStartTime(int secs) { //changes start time according to secs argument
		// Elapsed time becomes max_seconds - secs, so getRemainingTime yields secs; for example,
		// secs 300 gives 900 of 1200 seconds elapsed. Because start overwrites start_time, this
		// must be called after start.
		start_time = new Date().getTime()/1000 - max_seconds + secs;
	}
	
	public void start() {
		// A repeated call while running is ignored, so a running clock keeps its start time and
		// its thread.
		if (!stoped) { 
			Log.d("PUZZLE", "TIMER ALLREADY RESUMED"); 
			return;
		} else {
			start_time = new Date().getTime()/1000;
			stoped = false;
			runner = new Thread(new ClockRunner());
			runner.start();
		}
	}
	
	public synchronized void stop(boolean forced) {
		if (stoped)	{
			Log.d("PUZZLE", "TIMER ALLREADY PAUSED");
			return;
		} else {
			if (!forced) pause_time =  new Date().getTime()/1000;
			stoped = true;
			if (runner != null && runner.isAlive()) {
				try {
					runner.interrupt();
				} catch (Exception e) {}

				runner = null;
			}
		}
	}
	
	public void destroy() {
		stop(false);
		dots_bm = null;
	}
	
	public synchronized boolean isStoped() {
		return stoped;
	}

	class ClockRunner implements Runnable {
			public void run() {
			while(!Thread.currentThread().isInterrupted()) {
				message_handler.sendMessage(Message.obtain(message_handler, 1));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the flag is set again
					// here; that lets the while test end the loop after stop interrupts the
					// thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the Clock, and
	 * the invalidate runs there rather than on the runner thread.
	 */
	private Handler message_handler = new Handler() {
		public void handleMessage(Message msg) {
			Rect invalidatemenu = new Rect(0, 0, owner.getWidth(), owner.getMenu_size_y());
			owner.invalidate(invalidatemenu);
		}
	};
	

	protected Bitmap[] addIntoArray(Bitmap[] args, Bitmap b) {
		int length = args.length;
		Bitmap[] out = new Bitmap[length + 1];
		for (int i = 0; i < length; i++) {
			out[i] = args[i];
		}
		out[length] = b;
		return out;
	}

	protected Bitmap[] addIntoArray(Bitmap[] in, Bitmap[] in2) {
		int length_int = in.length;
		int length_int2 = in2.length;
		int length_out = in.length + in2.length;
		Bitmap[] out = new Bitmap[length_out];
		for (int i = 0; i < length_int; i++) {
			out[i] = in[i];
		}
		for (int i = 0; i< length_int2; i++) {
			out[i + length_int] = in2[i];
		}
		return out;
	}
	
	public int getSizeX() {

		// Measures the layout with 00 in both fields, which gives the width draw produces for
		// two-digit minutes and seconds.
		Bitmap[] info = Digits.getArray("00");
		Bitmap[] sec = Digits.getArray("00");

		Bitmap[] ta = addIntoArray(info, dots_bm);
		ta = addIntoArray(ta, sec);

		int sizex=0;

		for (Bitmap tb: ta) {
			sizex += tb.getWidth();
		}
		return sizex;
	}

	public void draw(Canvas cns) {
		
		long time_for_display = getTime();
		
		// Capping at 3600 keeps the display at 60:00 or below.
		if (time_for_display > max_time_limit) time_for_display = max_time_limit; // Already out of time
		
		int minutes = (int) (time_for_display /60);

		// Values under 10 get a leading zero; for example, 125 seconds becomes 02 and 05.
		Bitmap[] info = Digits.getArray((minutes < 10)?("0"+minutes):(""+minutes));

		int seconds = (int) (time_for_display % 60);
		Bitmap[] sec = Digits.getArray((seconds < 10)?("0"+seconds):(""+seconds));
		
		Bitmap[] ta = addIntoArray(info, dots_bm);
		ta = addIntoArray(ta, sec);
		
		int sizex=0;

		for (Bitmap tb: ta) {
			sizex += tb.getWidth();
		}
			
		// Starting at the panel width minus the total width right-aligns the clock.
		int cx = owner.getWidth() - sizex;
        
        float cy = 0;
        
		for (Bitmap tb: ta) {
			cns.drawBitmap(tb, cx, cy, null);
			cx += tb.getWidth();
		}
		
	}

	public int getRemainingTime() {
		// The result is clamped at 0 once elapsed time passes max_seconds.
		int t = max_seconds - getTime();
		if (t < 0) t = 0;
		return t;
	}

	public int getTime() {

		if (isStoped()) {
			return time;
		} else {
			time = (int) (new Date().getTime()/1000 - start_time);
			return time;
		}
	}
}
