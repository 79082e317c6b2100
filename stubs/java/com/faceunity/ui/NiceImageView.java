// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the demo's image view (an ImageView with optional rounded corners; the code uses it as a plain ImageView).
package com.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NiceImageView extends AppCompatImageView {
    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
