/*
 * Shows short-lived animated score pop-ups over the owning Panel. initMovie plays a sound and
 * starts one thread per pop-up. That thread posts copies of its runner to a Handler, which queues
 * the copy in movie_queue, removes it once its time is up, and invalidates the area under it. draw
 * paints each queued runner's movie at the frame for its elapsed time, and destroy interrupts the
 * threads and nulls the queue.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

class ScoreMovie
{
    static final int DRAW_ACTION = 0;
    static final int FINAL_ACTION = 1;

    /**
     * How long each pop-up lives, in milliseconds of uptime. sleep_timeout is the pause between
     * repaint requests, so with 600 and 50 a runner asks for about a dozen redraws.
     */
    int movie_delay = 600;
    int sleep_timeout = 50;
    /**
     * Keyed by the runner thread's name, so each pop-up is queued once however many messages it
     * posts.
     */
    Hashtable<String, MovieRunner> movie_queue = new Hashtable<String, MovieRunner>();

    /**
     * Built without a Looper argument, so messages are handled on the thread that creates this
     * ScoreMovie, not on the runner threads.
     */
    private Handler message_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages may still arrive after destroy()
            if (movie_queue == null) return;

            MovieRunner movie_runner = (MovieRunner)msg.obj;
            if (msg.what == DRAW_ACTION) {
                // Only the first copy is kept, because replacing it with a later copy would reset
                // the start time that draw uses to pick the frame.
                if (!movie_queue.containsKey(movie_runner.thread_id)) {
                    movie_queue.put(movie_runner.thread_id, movie_runner);
                }

            } else if (FINAL_ACTION == msg.what) {
                if (movie_queue.containsKey(movie_runner.thread_id)) {
                    movie_queue.remove(movie_runner.thread_id);
                }
            }

            Movie current_movie = getMovieByVariant(movie_runner.variant);

            // Covers the movie plus a 10 pixel margin; a 100 by 40 movie at (50, 20) invalidates
            // (50, 20, 160, 70).
            Rect redraw_rect = new Rect(
                    (int)movie_runner.x,
                    (int)movie_runner.y,
                    (int)(movie_runner.x + current_movie.width() + 10),
                    (int)(movie_runner.y + current_movie.height() + 10)
            );

            owner.invalidate(redraw_rect);

        }
    };

    Panel owner;
    Movie plus_100;
    Movie plus_0;

    public ScoreMovie(Panel panel) {
        owner = panel;
        InputStream is = owner.getResources().openRawResource(R.drawable.plus_100_green_big);
        InputStream is_0 = owner.getResources().openRawResource(R.drawable.plus_0_red_big);
        plus_100 = Movie.decodeStream(is);
        plus_0 = Movie.decodeStream(is_0);
        try {
            is.close();
            is_0.close();
        } catch (IOException e) {}
    }

    private Movie getMovieByVariant(int variant) {
        Movie current_movie;

        switch(variant) {
            case 0:
                current_movie = plus_0;
                break;
            case 1:
            default:
                current_movie = plus_100;
                break;

        }

        return current_movie;
    }

    public void destroy() {
        Enumeration<MovieRunner> e = movie_queue.elements();
        while (e.hasMoreElements()) {
            MovieRunner movie_runner = e.nextElement();
            if (movie_runner != null && movie_runner.getThread().isAlive()) {
                try {
                    movie_runner.getThread().interrupt();
                } catch (Exception e1) {}
            }
        }

        movie_queue = null;
    }

    public void initMovie(int variant, float x, float y) {
        SoundManager.playSound(0.0f);
        Movie current_movie = getMovieByVariant(variant);

        if (current_movie != null) {
            // Centres the movie horizontally on x and puts its bottom edge at y; for a 100 by 40
            // movie, a touch at (200, 300) draws from (150, 260).
            MovieRunner movie_runner = new MovieRunner(variant, x - current_movie.width() / 2, y - current_movie.height(), sleep_timeout, movie_delay);
            Thread thread = new Thread(movie_runner);
            thread.start();
        }
    }

    class MovieRunner implements Runnable {
        long start_time;

        int variant;
        float x;
        float y;
        int sleep_timeout;
        int movie_delay;
        Thread thread;

        String thread_id;

        public MovieRunner(int init_variant, float init_x, float init_y, int init_sleep, int init_delay) {
            variant = init_variant;
            x = init_x;
            y = init_y;
            sleep_timeout = init_sleep;
            movie_delay = init_delay;
            start_time = SystemClock.uptimeMillis();
        }

        @Override
        public MovieRunner clone() {
            // Goes through the constructor, so the copy's start_time is the moment of copying
            // rather than the original's.
            MovieRunner clone = new MovieRunner(variant, x, y, sleep_timeout, movie_delay);
            clone.thread_id = this.thread_id;
            // The queued copies must know the running thread so destroy() can stop it
            clone.thread = this.thread;
            return clone;
        }

        public Thread getThread() {
            return thread;
        }

        @Override
        public void run() {
            // The thread name becomes the queue key; it is only set once the thread runs, which is
            // why it must be copied into each clone.
            thread_id = Thread.currentThread().getName();
            thread = Thread.currentThread();
            while(!Thread.currentThread().isInterrupted()) {
                // Once more than movie_delay ms have passed, a single FINAL_ACTION is posted and
                // the loop ends; each message carries a fresh copy, never this runner.
                boolean need_exit = SystemClock.uptimeMillis() - start_time > movie_delay;
                message_handler.sendMessage(Message.obtain(message_handler, need_exit? FINAL_ACTION : DRAW_ACTION, this.clone()));
                if (need_exit) break;

                try {
                    Thread.sleep(sleep_timeout);
                } catch (java.lang.InterruptedException ex) {
                    // Restores the interrupt flag that sleep cleared, so the while test ends the
                    // loop without posting a final message.
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    void draw(Canvas canvas) {
        if (movie_queue != null) {
            long now = SystemClock.uptimeMillis();
            Enumeration<MovieRunner> e = movie_queue.elements();
            while (e.hasMoreElements()) {
                MovieRunner movie_runner = e.nextElement();
                Movie current_movie = getMovieByVariant(movie_runner.variant);
                // A zero duration would break the modulo, so at least 1 is used; with 1250 ms
                // elapsed and a 500 ms movie, frame time 250 is shown.
                int dur = Math.max(current_movie.duration(), 1);
                int pos = (int)((now - movie_runner.start_time) % dur);
                current_movie.setTime(pos);
                current_movie.draw(canvas, movie_runner.x, movie_runner.y, StyleConfig.simple_paint);
            }
        }
    }


}
