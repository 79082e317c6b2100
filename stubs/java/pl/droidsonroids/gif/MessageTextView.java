// MessageTextView: the code uses it as pl.droidsonroids.gif.MessageTextView, but it is in neither
// android-gif-drawable nor the project's source. Written from its callers: a TextView showing chat messages
// whose GifSpans ask it, through setDelayUpdateTime, to redraw after a delay; requests that arrive while one
// is pending are merged into the earliest one, so many spans cause one redraw.
package pl.droidsonroids.gif;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageTextView extends TextView {
    private long mPendingUpdateAt;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            mPendingUpdateAt = 0;
            invalidate();
        }
    };

    public MessageTextView(Context context) {
        super(context);
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Redraws after delay ms, unless an earlier redraw is already due. */
    public void setDelayUpdateTime(long delay) {
        long at = SystemClock.uptimeMillis() + Math.max(0, delay);
        if (mPendingUpdateAt != 0 && mPendingUpdateAt <= at) {
            return;
        }
        removeCallbacks(mUpdate);
        mPendingUpdateAt = at;
        postDelayed(mUpdate, Math.max(0, delay));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mUpdate);
        mPendingUpdateAt = 0;
        super.onDetachedFromWindow();
    }
}
