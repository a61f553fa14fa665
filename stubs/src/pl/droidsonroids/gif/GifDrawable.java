// Stand-in for android-gif-drawable (droidsonroids), whose native decoder does not load under
// Robolectric: shows the GIF's first frame, decoded with BitmapFactory; not the real library.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap b;
        try {
            b = BitmapFactory.decodeResource(res, id);
        } catch (Resources.NotFoundException e) {
            throw new IOException("no such resource: " + id, e);
        }
        if (b == null) {
            throw new IOException("cannot decode resource " + id);
        }
        return b;
    }

    /** How many times the animation plays; the stand-in shows the first frame only. */
    public void setLoopCount(int loopCount) {
    }
}
