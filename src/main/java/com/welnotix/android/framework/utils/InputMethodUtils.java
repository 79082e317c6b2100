/*
 * Helpers for the soft keyboard: hiding and showing it through InputMethodManager, guessing
 * whether it is visible from how much of the content view the visible window frame covers, and
 * adding a full-screen detector layer to an Activity's content. Other helpers attach TextWatchers
 * that trim text past a length limit or restyle a button when inputs change, and an abstract
 * listener reacts to the Enter key going down. The one shared state is the static softInputShown
 * flag, which this class changes only through its setter, so the detector layers or callers must
 * keep it current.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.widget.DetectSoftInputEventFrameLayout;
import com.welnotix.android.framework.widget.DetectSoftInputFrameLayout;

public class InputMethodUtils {
    // 软键盘是否显示
    private static boolean softInputShown = false;

    /**
     * The keyboard height is the content view's bottom minus the bottom of the visible window
     * frame. For example, a bottom of 1920 with a visible bottom of 1100 gives 820 px. The content
     * container must hold at least one child.
     */
    private static int getSoftInputHeight(Activity activity) {
        FrameLayout decor = (FrameLayout) activity.findViewById(android.R.id.content);
        View content = decor.getChildAt(0);
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int contentBottom = r.bottom;
        return content.getBottom() - contentBottom;
    }

    public static void hideSoftInputForActivity(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            // getCurrentFocus may return null, in which case nothing is hidden.
            hideSoftInputForView(view);
        }
    }

    public static void hideSoftInputForView(View view) {
        if (view != null) {
            IBinder token = view.getWindowToken();
            // A view that is not attached to a window has no token, so the call does nothing for
            // it.
            if (token != null) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    public static void attachSoftInputDetector(Activity activity) {
        // The defaults passed down the chain are no listener, touch detection on and EditText
        // detection off.
        attachSoftInputDetectorWithListener(activity, null);
    }

    public static void attachSoftInputDetectorWithListener(Activity activity, OnSoftInputEventListener onSoftInputEventListener) {
        attachSoftInputDetectorWithOptions(activity, onSoftInputEventListener, true /*添加软键盘点击事件*/);
    }

    public static void attachSoftInputDetectorWithOptions(Activity activity, OnSoftInputEventListener onSoftInputEventListener, boolean detectTouchEvent) {
        attachSoftInputDetectorWithFlags(activity, onSoftInputEventListener, detectTouchEvent, false);
    }

    public static void attachSoftInputDetectorWithFlags(Activity activity, OnSoftInputEventListener onSoftInputEventListener, boolean detectTouchEvent, boolean useEdittextDetect) {
        DetectSoftInputEventFrameLayout detectSoftInputFrameLayout = new DetectSoftInputEventFrameLayout(activity);
        // addContentView puts the layer above the existing content, filling it. Each call adds
        // another layer, all carrying the same id.
        activity.addContentView(detectSoftInputFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        detectSoftInputFrameLayout.setOnSoftInputEventListener(onSoftInputEventListener);
        detectSoftInputFrameLayout.setDetectTouchEvent(detectTouchEvent);
        detectSoftInputFrameLayout.setUseEditTextDetect(useEdittextDetect);
        detectSoftInputFrameLayout.setId(R.id.layout_detect_input);
    }

    public static void attachSimpleSoftInputDetector(Activity activity) {
        DetectSoftInputFrameLayout detectSoftInputFrameLayout = new DetectSoftInputFrameLayout(activity);
        activity.addContentView(detectSoftInputFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        detectSoftInputFrameLayout.setId(R.id.layout_detect_input);
    }


    public static boolean isKeyboardVisible(Activity activity) {
        // The threshold is 200 pixels: a covered band under 200 px counts as no keyboard.
        return isSoftInputHeightAtLeast(activity, 200);
    }

    public static boolean isSoftInputHeightAtLeast(Activity activity, int softInputHeight) {
        return getSoftInputHeight(activity) >= softInputHeight;
    }

    public static void limitTextLength(final EditText editText, final int maxLength, final String promptText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > maxLength) {
                    // addedCount is non-zero only for an insert at position 0. With maxLength 10,
                    // pasting 5 characters at the start of 8 gives addedCount 5 and count 5, so
                    // the first 8 characters are kept. Pasting 5 at position 8 keeps count 5, and
                    // the last 5 are removed.
                    int addedCount = start == 0 && count > before ? count - before : 0;
                    if (start <= 0) {
                        //粘贴后超过文字总长度
                        count = addedCount < s.length() ? addedCount : s.length() - maxLength;
                    }
                    if (count > 0) {
                        if (s.length() > count) {
                            //超出最大长度时，从末尾截掉count个字符
                            PromptUtils.showToast(promptText);
                            int end = s.length() - count;
                            // setText calls this method again with start 0 and count no greater
                            // than before, so addedCount and count become 0 and nothing more is
                            // cut.
                            editText.setText(s.subSequence(0, end));
                            editText.setSelection(end);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each EditText gets its own watcher, and the checker runs after every change in any of them;
     * until the first edit the button keeps its current look.
     */
    public static void bindButtonStateToInput(final View btn, final InputChecker inputChecker, EditText... editTexts) {
        for (EditText et : editTexts) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean enableBtn = inputChecker.check();
                    btn.setBackgroundResource(enableBtn ? R.drawable.selector_apply_star_btn : R.drawable.shape_gray_corners_bg);
                    // Padding is reset because setting a background drawable can apply that
                    // drawable's padding to the view.
                    btn.setPadding(0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * The bounds come from getLocationInWindow, so ev must carry window-relative coordinates.
     * Points on the edge count as outside, and null or non-EditText views give false.
     */
    public static boolean isTouchOutsideEditText(View focusedView, MotionEvent ev) {
        if (focusedView != null) {
            if (focusedView instanceof EditText) {
                int[] l = {0, 0};
                focusedView.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + focusedView.getHeight(),
                        right = left + focusedView.getWidth();
                return ev.getX() <= left || ev.getX() >= right
                        || ev.getY() <= top || ev.getY() >= bottom;
            }
        }
        return false;
    }

    public static boolean isSoftInputShown() {
        return softInputShown;
    }

    public static void setSoftInputShown(boolean softInputShown) {
        // This setter is the only place in the class that changes the flag.
        InputMethodUtils.softInputShown = softInputShown;
    }

    public static void showSoftInput2(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Flag 0 asks for an ordinary show rather than a forced one; a null view is ignored.
            imm.showSoftInput(editText, 0);
        }
    }

    public abstract static class OnEnterKeyDownListener implements View.OnKeyListener {

        public abstract void onEnterKeyDown(View view);

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the Enter key-down is consumed; its key-up and every other key return false, so
            // the view still handles them.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                onEnterKeyDown(view);
                return true;
            }
            return false;
        }
    }

    public interface OnSoftInputEventListener {
        void onSoftInputShown();

        void onSoftInputHidden();
    }

    public interface InputChecker {
        boolean check();
    }

    public static void forceShowSoftInput(View edit) {
        if (edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; toggleSoftInput is
        // called afterwards with the same forced flag.
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // ---------------------------------------------------------------- 调用方使用的其他名字
}
