/*
 * Shows the recording overlay in one of two states: recording, with progress bar and recording
 * image under a white hint, or cancel, which hides both, shows the cancel image and tints the
 * hint. Callers switch states through the two show methods; neither changes the overlay's own
 * visibility.
 */
package com.welnotix.android.widget.group;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.android.R;

public class RecordingPopupView extends RelativeLayout {
    private ProgressBar progressBar;
    private ImageView recordingImage;
    private TextView hintText;
    private ImageView cancelImage;

    public RecordingPopupView(Context context) {
        super(context);
        initView(context);
    }

    public RecordingPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates a merge layout straight into this RelativeLayout; any id below missing from
        // that layout leaves its field null.
        inflate(context, R.layout.merge_group_recording_popup, this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_group_recording);
        recordingImage = (ImageView) findViewById(R.id.img_group_recording);
        hintText = (TextView) findViewById(R.id.txt_recording_hint);
        cancelImage = (ImageView) findViewById(R.id.img_group_cancel_recording);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not shift
     * between states.
     */
    public void showReleaseToCancel() {
        progressBar.setVisibility(INVISIBLE);
        recordingImage.setVisibility(INVISIBLE);
        
        hintText.setText(R.string.group_voice_release_cancel_hint);
        hintText.setTextColor(Color.parseColor("#f56b4f"));
        
        cancelImage.setVisibility(VISIBLE);
    }

    public void showMoveToCancel() {
        progressBar.setVisibility(VISIBLE);
        recordingImage.setVisibility(VISIBLE);
        
        hintText.setText(R.string.group_voice_move_cancel_hint);
        hintText.setTextColor(Color.WHITE);
        
        cancelImage.setVisibility(INVISIBLE);
    }
}
