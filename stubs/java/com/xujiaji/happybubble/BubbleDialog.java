/*
 * Stand-in for HappyBubble (com.github.xujiaji:happy-bubble, not served): a dialog that shows its content in a BubbleLayout next to the clicked view, on the first of the
 * given sides where it fits, with the bubble's arrow pointing at the view.
 */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private BubbleLayout mBubbleLayout;
    private View mAddView;
    private View mClickedView;
    private Position[] mPositions = {Position.TOP};

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        mBubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog addContentView(View view) {
        mAddView = view;
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        mClickedView = view;
        return this;
    }

    public BubbleDialog setPosition(Position... positions) {
        if (positions != null && positions.length > 0) {
            mPositions = positions;
        }
        return this;
    }

    @Override
    public void show() {
        if (mBubbleLayout == null) {
            mBubbleLayout = new BubbleLayout(getContext());
        }
        if (mAddView != null && mAddView.getParent() != mBubbleLayout) {
            if (mAddView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAddView.getParent()).removeView(mAddView);
            }
            mBubbleLayout.removeAllViews();
            mBubbleLayout.addView(mAddView);
        }
        if (mBubbleLayout.getParent() == null) {
            setContentView(mBubbleLayout);
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (mClickedView != null) {
                place(window);
            }
        }
        super.show();
    }

    private void place(Window window) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        int[] loc = new int[2];
        mClickedView.getLocationOnScreen(loc);
        int cx = loc[0];
        int cy = loc[1];
        int cw = mClickedView.getWidth();
        int ch = mClickedView.getHeight();

        Position position = mPositions[0];
        for (Position p : mPositions) {
            BubbleLayout.Look look = lookFor(p);
            mBubbleLayout.setLook(look);
            mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
            int bw = mBubbleLayout.getMeasuredWidth();
            int bh = mBubbleLayout.getMeasuredHeight();
            boolean fits = (p == Position.BOTTOM && cy + ch + bh <= screenH) || (p == Position.TOP && cy - bh >= 0)
                    || (p == Position.LEFT && cx - bw >= 0) || (p == Position.RIGHT && cx + cw + bw <= screenW);
            if (fits) {
                position = p;
                break;
            }
        }
        mBubbleLayout.setLook(lookFor(position));
        mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST));
        int bw = mBubbleLayout.getMeasuredWidth();
        int bh = mBubbleLayout.getMeasuredHeight();

        int x;
        int y;
        if (position == Position.TOP || position == Position.BOTTOM) {
            x = Math.max(0, Math.min(screenW - bw, cx + cw / 2 - bw / 2));
            y = position == Position.TOP ? cy - bh : cy + ch;
            mBubbleLayout.setLookPosition(cx + cw / 2 - x - mBubbleLayout.getLookWidth() / 2);
        } else {
            x = position == Position.LEFT ? cx - bw : cx + cw;
            y = Math.max(0, Math.min(screenH - bh, cy + ch / 2 - bh / 2));
            mBubbleLayout.setLookPosition(cy + ch / 2 - y - mBubbleLayout.getLookWidth() / 2);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /** The bubble's arrow points back at the clicked view. */
    private static BubbleLayout.Look lookFor(Position position) {
        switch (position) {
            case LEFT:
                return BubbleLayout.Look.RIGHT;
            case RIGHT:
                return BubbleLayout.Look.LEFT;
            case BOTTOM:
                return BubbleLayout.Look.TOP;
            default:
                return BubbleLayout.Look.BOTTOM;
        }
    }
}
