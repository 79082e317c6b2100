// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// a LinearLayout of BaseBeautyBox children of which at most one is checked (like a RadioGroup).
package com.faceunity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BeautyBoxGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BeautyBoxGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final BaseBeautyBox.OnCheckedChangeListener childListener = new BaseBeautyBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(BaseBeautyBox box, boolean isChecked) {
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            if (checkedId != View.NO_ID && checkedId != box.getId()) {
                setCheckedStateForView(checkedId, false);
            }
            setCheckedId(box.getId());
        }
    };

    public BeautyBoxGroup(Context context) {
        super(context);
    }

    public BeautyBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof BaseBeautyBox) {
            BaseBeautyBox box = (BaseBeautyBox) child;
            if (box.getId() == View.NO_ID) {
                box.setId(View.generateViewId());
            }
            if (box.isChecked()) {
                protectFromCheckedChange = true;
                if (checkedId != View.NO_ID) {
                    setCheckedStateForView(checkedId, false);
                }
                protectFromCheckedChange = false;
                setCheckedId(box.getId());
            }
            box.setOnCheckedChangeListenerInternal(childListener);
        }
    }

    public void check(int id) {
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        if (checkedId != View.NO_ID) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    public int getCheckedBeautyBoxId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof BaseBeautyBox) {
            protectFromCheckedChange = true;
            ((BaseBeautyBox) view).setChecked(checked);
            protectFromCheckedChange = false;
        }
    }
}
