/*
 * A button for single choice among siblings: clicking it deselects every child of its parent,
 * selects itself, calls the listener and reports the click to tracking. While selected it draws a
 * cached check bitmap near its right edge. The sb_selected and sb_bindValue attributes set the
 * starting state and an integer read back through getBindValue.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SelectButton extends AppCompatButton {

    private Paint paint;
    /**
     * Decoded on first use by getBitmap and reused by every later draw.
     */
    private Bitmap bitmap;
    /**
     * Read from sb_bindValue, and -1 when the attribute is absent.
     */
    private int bindValue;
    private void setSelectEnable(boolean isSelectEnable) {
        this.selectEnable = isSelectEnable;
    }

    /**
     * When false, the button neither draws the mark nor changes selection on click; the listener
     * still runs.
     */
    private boolean selectEnable = true;

    public int getBindValue() {
        return bindValue;
    }

    public SelectButton(Context context) {
        super(context);
    }
    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public SelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_redpacket_selected);
        }
        return bitmap;
    }

    public void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The typed array must be recycled once the values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectButton);
        boolean isSelected = a.getBoolean(R.styleable.SelectButton_sb_selected, false);
        setSelectEnable(a.getBoolean(R.styleable.SelectButton_sb_selected, true));
        setSelected(isSelected);
        bindValue = a.getInt(R.styleable.SelectButton_sb_bindValue,-1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (!selectEnable) {
            return;
        }
        if (isSelected()) {
            canvas.save();
            Bitmap bitmap = getBitmap();
            // Right-aligned, with its top offset by the bitmap's own height: on a 200 px wide
            // canvas a 40×30 bitmap is drawn at (160, 30).
            canvas.drawBitmap(bitmap, canvas.getWidth()-bitmap.getWidth(), bitmap.getHeight(), paint);
            canvas.restore();
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (SelectButton.this.selectEnable) {
                    ViewGroup viewGroup = (ViewGroup) v.getParent();
                    int childCount = viewGroup.getChildCount();
                    // Clears every sibling, including this button, so exactly this one is selected
                    // afterwards.
                    for (int i = 0; i < childCount; i++) {
                        viewGroup.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);
                }
                l.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
