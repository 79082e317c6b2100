// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView; the served library's native decoder
// can't load on the JVM): an ImageView like the real one. A resource given to setImageResource is shown as a
// GifDrawable when it is a GIF (see the GifDrawable stand-in), otherwise as the ImageView shows it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException | RuntimeException notAGif) {
            super.setImageResource(resId);
        }
    }
}
