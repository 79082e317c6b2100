/*
 * Turns a Button into a hold-to-record control that reports to one OnStateChangeListener. Pressing
 * starts recording, and dragging upward past a fixed distance enters or leaves a cancel zone.
 * Releasing ends with cancel, too short or finish, depending on the zone and the press length.
 * With no listener set, touches get the normal Button handling.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

public class RecordButton extends Button {
    private static final int STATE_COUNT = 2;

    /**
     * Y of the initial press; the upward drag distance in the move handler is measured from it.
     */
    private float touchStartY;
    /**
     * True while the finger is beyond the cancel distance; reset on release so every press begins
     * outside the zone.
     */
    private boolean inCancelZone;

    private static final int cancelDistance = DisplayUtils.dpToPx(90);

    private OnStateChangeListener stateListener;

    /**
     * Wall-clock time of the press, compared on release against the 2000 ms minimum.
     */
    private long pressStartTime;

    public interface OnStateChangeListener {
        public void onRecordStart();

        public void onCancelZoneEntered();

        public void onRecordCancel();

        public void onRecordTooShort();

        public void onRecordFinish();
    }
    
    public RecordButton(Context context) {
		this(context, null);
	}

    public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (stateListener == null) {
            return super.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps an enclosing parent from intercepting the drag while recording; undone on
                // release.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchStartY = motionEvent.getY();
                stateListener.onRecordStart();
                pressStartTime = System.currentTimeMillis();
                setBackgroundResource(R.drawable.shape_group_voice_press_bg);
                setText(R.string.chat_voice_btn_pressed);
                break;
            case MotionEvent.ACTION_MOVE:
                // View Y grows downward, so only an upward drag makes this positive; dragging down
                // never enters the zone.
                boolean outCancelZone = touchStartY - motionEvent.getY() > cancelDistance;
                // Callbacks fire only when the threshold is crossed, not on every move event.
                if (outCancelZone != inCancelZone) {
                    if (outCancelZone) {
                        setText(R.string.chat_voice_btn_move);
                        stateListener.onCancelZoneEntered();
                    } else {
                        setText(R.string.chat_voice_btn_pressed);
                        // Coming back below the threshold reuses onRecordStart to signal recording
                        // again.
                        stateListener.onRecordStart();
                    }
                    inCancelZone = outCancelZone;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Extra fingers touching or lifting do not end the recording.
                break;
            default:
                // 抬起、取消等其它动作都结束录音
                setBackgroundResource(R.drawable.shape_group_voice_bg);
                setText(R.string.chat_voice_btn_normal);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (inCancelZone) {
                    stateListener.onRecordCancel();
                } else if (System.currentTimeMillis() - pressStartTime < 2000) {
                    stateListener.onRecordTooShort();
                } else {
                    stateListener.onRecordFinish();
                }
                inCancelZone = false;
                break;
        }
        // Consuming every event, the down included, is what keeps the later move and up events
        // arriving here.
        return true;
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        stateListener = stateChangeListener;
    }
}
