/*
 * Stand-in for the host's GIF decoding: a Robolectric shadow of android.graphics.Movie, whose
 * native decoder does nothing under Robolectric. It decodes the first frame of a GIF with
 * javax.imageio and draws it; registered through shadows= in robolectric.properties.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Movie.class)
public class ShadowMovie {
	Bitmap frame;

	@Implementation
	protected void __constructor__(long nativeMovie) {
	}

	@Implementation
	protected static Movie decodeStream(InputStream is) throws Exception {
		BufferedImage image = ImageIO.read(is);
		if (image == null) return null;
		int w = image.getWidth(), h = image.getHeight();
		Constructor<Movie> constructor = Movie.class.getDeclaredConstructor(long.class);
		constructor.setAccessible(true);
		Movie movie = constructor.newInstance(1L);
		ShadowMovie shadow = Shadow.extract(movie);
		shadow.frame = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
		return movie;
	}

	@Implementation
	protected int width() {
		return frame.getWidth();
	}

	@Implementation
	protected int height() {
		return frame.getHeight();
	}

	/** One frame: the movie has no length. */
	@Implementation
	protected int duration() {
		return 0;
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawBitmap(frame, x, y, paint);
	}
}
