// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the base of a beauty item box (icon + text) in a BeautyBoxGroup. A click checks it; a click on the checked box
// switches its "double" state. Subclasses build their content in initView and read their attributes in
// initAttrs (both called from the constructor).
package com.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseBeautyBox extends LinearLayout {
    protected ImageView boxImg;
    protected TextView boxText;
    protected boolean mIsDouble;
    private boolean mIsChecked;
    private boolean mIsOpen;
    private OnCheckedChangeListener onCheckedChangeListenerInternal;

    interface OnCheckedChangeListener {
        void onCheckedChanged(BaseBeautyBox box, boolean isChecked);
    }

    public BaseBeautyBox(Context context) {
        this(context, null);
    }

    public BaseBeautyBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBeautyBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initView(context);
        initAttrs(context, attrs, defStyleAttr);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked()) {
                    mIsDouble = !mIsDouble;
                    updateBoxText();
                } else {
                    setChecked(true);
                }
            }
        });
    }

    protected void initView(Context context) {
    }

    protected void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        updateBoxText();
        updateCheckedState(mIsChecked);
    }

    public void setBoxImg(ImageView boxImg) {
        this.boxImg = boxImg;
    }

    public void setText(CharSequence text) {
        if (boxText != null) {
            boxText.setText(text);
        }
    }

    public void setImageRes(int resId) {
        if (boxImg != null) {
            boxImg.setImageResource(resId);
        }
    }

    public void setImageURI(android.net.Uri uri) {
        if (boxImg != null) {
            boxImg.setImageURI(uri);
        }
    }

    public void setBackgroundImg(int resId) {
        if (boxImg != null) {
            boxImg.setImageResource(resId);
        }
    }

    protected void updateBoxText() {
    }

    protected void updateCheckedState(boolean checked) {
        if (boxImg != null) {
            boxImg.setSelected(checked);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        if (mIsChecked == checked) {
            return;
        }
        mIsChecked = checked;
        updateCheckedState(checked);
        if (onCheckedChangeListenerInternal != null) {
            onCheckedChangeListenerInternal.onCheckedChanged(this, checked);
        }
    }

    /** Open: the item's value differs from its default (the icon shows it as in use). */
    public void setOpen(boolean open) {
        mIsOpen = open;
        if (boxImg != null) {
            boxImg.setActivated(open);
        }
    }

    void setOnCheckedChangeListenerInternal(OnCheckedChangeListener listener) {
        onCheckedChangeListenerInternal = listener;
    }
}
