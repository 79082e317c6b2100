/*
 * Paints its text itself, with a top-to-bottom two-colour gradient and centred in the view,
 * recomputing the gradient and text bounds on each draw.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    private int viewWidth = 0;
    private int viewHeight = 0;

    private Rect textBounds = new Rect();
    private Paint paint;
    private LinearGradient gradient;


    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        // getPaint returns the TextView's own paint, so the shader set below stays on it between
        // draws.
        paint = this.getPaint();
        String text = this.getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);


        // The gradient goes from 0xFFFFFDEC at the top edge to 0xFFCA7015 at the bottom. It is
        // rebuilt on each draw so it follows the current height, and REPEAT restarts it past the
        // edges.
        int[] colors = new int[]{0xFFFFFDEC, 0xFFCA7015};
        gradient = new LinearGradient(0, 0, 0, viewHeight, colors,
                null, Shader.TileMode.REPEAT);

        paint.setShader(gradient);
        // Centres the text using its bounds and integer division: for a 200 px view and 81 px of
        // text, x = 100 - 40 = 60. The baseline sits half the text height below the vertical
        // middle. super.onDraw is not called, so this drawText is the only output.
        canvas.drawText(text, this.getMeasuredWidth() / 2
                        - textBounds.width() / 2,
                this.getMeasuredHeight() / 2 + textBounds.height() / 2, paint);
    }
}
