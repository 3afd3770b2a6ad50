/*
 * Keeps the player's score and a time bonus, and draws the score as a row of digit bitmaps centred
 * between startX and endX along the top of the canvas.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class Scores {
    int startX;
    int endX;
    int score_size = 7;

    int scores = 0;
    int time_scores = 0;
    int time_multiplier = 5;

    Panel owner;

    public Scores(Panel o, int sx, int ex) {
        startX = sx;
        endX = ex;
        owner = o;
    }

    public void add(int amount) {
        scores += amount;
    }

    public void setTimeScores(int value) {
        time_scores = value;
    }

    public void setScores(int value) {
        scores = value;
    }

    public int getScores() {
        return scores;
    }

    public int getTime_scores() {
        // Each stored time unit is worth time_multiplier points, so 12 returns 60.
        return time_scores * time_multiplier;
    }

    public int getTotal_scores() {
        return getTime_scores() + getScores();
    }

    public void draw(Canvas canvas) {
        int total_size = 0;

        String str = Integer.toString(scores);
        // Pads to score_size digits, so 4250 is drawn as 0004250; a longer score gives a negative
        // count and is drawn unpadded.
        int zeroes_nums = score_size - str.length();
        for (int i = 0; i < zeroes_nums; i++) {
            str = "0" + str;
        }

        Bitmap[] bitmaps = Digits.getArray(str);

        for (Bitmap b : bitmaps) {
            total_size += b.getWidth();
        }

        // With startX 100, endX 300 and digits 140 wide in total, drawing starts at x 130.
        int x = (endX - startX - total_size)/2;
        x += startX;


        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, x, 0, null);
            x += b.getWidth();
        }
    }
    public void destroy() {
    }
}
