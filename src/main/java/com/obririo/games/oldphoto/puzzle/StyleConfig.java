/*
 * Holds shared Paint objects for the drawing code; init must run before they are used, since only
 * it sets their anti-aliasing, colour and alpha.
 */
package com.obririo.games.oldphoto.puzzle;

import android.graphics.Color;
import android.graphics.Paint;

class StyleConfig {
    static final Paint simple_trunsparent_paint = new Paint();
    static final Paint simple_paint = new Paint();
    static final Paint dark_trunsparent_paint = new Paint();
    static final Paint x_dark_trunsparent_paint = new Paint();
    static final int dark = Color.BLACK;

    public static void init() {
        simple_paint.setAntiAlias(true);
        // Alpha runs from 0 to 255, so 85 is about a third opaque and 180 about 70 percent.
        simple_trunsparent_paint.setAlpha(85);

        dark_trunsparent_paint.setColor(dark);
        dark_trunsparent_paint.setAlpha(95);

        x_dark_trunsparent_paint.setColor(dark);
        x_dark_trunsparent_paint.setAlpha(180);

    }
}
