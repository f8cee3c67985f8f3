/*
 * Stand-in for GifImageView of the android-gif-drawable library (see GifDrawable for why the
 * library itself is not used). The app gives it its GifDrawable with setImageDrawable, so a plain
 * ImageView does the work.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
