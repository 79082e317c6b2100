/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served). Switches between the soft keyboard and the panels (PanelView) in a page: clicking a
 * panel's trigger view shows that panel and hides the keyboard (clicking it again goes back to the keyboard
 * when the panel toggles), resetState hides both. Panel changes are reported to the OnPanelChangeListeners.
 * The Builder's Kotlin DSL blocks get their receiver as "it" (Java cannot declare a receiver). Moving the
 * content out of the way of a panel (the scroll measurers, contentScrollOutsideEnable) is kept but not done:
 * panels are laid out by the page's own layout. Only the members the app calls.
 */
package com.effective.android.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.effective.android.panel.interfaces.ContentScrollMeasurerBuilder;
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListenerBuilder;
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener;
import com.effective.android.panel.interfaces.listener.OnViewClickListenerBuilder;
import com.effective.android.panel.view.panel.IPanelView;
import com.effective.android.panel.view.panel.PanelView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PanelSwitchHelper {

    private static final int STATE_NONE = -1;
    private static final int STATE_KEYBOARD = 0;
    private static final int STATE_PANEL = 1;

    private final View root;
    private final List<OnPanelChangeListener> panelChangeListeners;
    private final List<PanelView> panels = new ArrayList<>();
    private boolean contentScrollOutsideEnable;
    private int state = STATE_NONE;

    private PanelSwitchHelper(Builder builder) {
        root = builder.root();
        panelChangeListeners = builder.panelChangeListeners;
        contentScrollOutsideEnable = builder.contentScrollOutsideEnable;
        if (root != null) {
            collectPanels(root);
        }
        for (final PanelView panel : panels) {
            int triggerId = panel.getBindingTriggerViewId();
            View trigger = triggerId == -1 || root == null ? null : root.findViewById(triggerId);
            if (trigger != null) {
                trigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (state == STATE_PANEL && panel.isShowing() && panel.isTriggerViewCanToggle()) {
                            toKeyboardState();
                        } else {
                            toPanelState(panel);
                        }
                    }
                });
            }
        }
    }

    private void collectPanels(View view) {
        if (view instanceof PanelView) {
            panels.add((PanelView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectPanels(group.getChildAt(i));
            }
        }
    }

    private InputMethodManager imm() {
        return root == null ? null
                : (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private EditText focusedEditText() {
        View focus = root == null ? null : root.findFocus();
        return focus instanceof EditText ? (EditText) focus : null;
    }

    private void toPanelState(PanelView panel) {
        InputMethodManager imm = imm();
        if (imm != null && root.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
        for (PanelView p : panels) {
            p.setVisibility(p == panel ? View.VISIBLE : View.GONE);
        }
        state = STATE_PANEL;
        // This stub calls only onPanel, onKeyboard and onNone and never onPanelSizeChange, which
        // the library calls when a shown panel's size changes.
        for (OnPanelChangeListener l : panelChangeListeners) {
            l.onPanel(panel);
        }
    }

    private void toKeyboardState() {
        for (PanelView p : panels) {
            p.setVisibility(View.GONE);
        }
        EditText editText = focusedEditText();
        InputMethodManager imm = imm();
        if (editText != null && imm != null) {
            imm.showSoftInput(editText, 0);
        }
        state = STATE_KEYBOARD;
        for (OnPanelChangeListener l : panelChangeListeners) {
            l.onKeyboard();
        }
    }

    /** Hides the panels and the keyboard. */
    public void resetState() {
        for (PanelView p : panels) {
            p.setVisibility(View.GONE);
        }
        InputMethodManager imm = imm();
        if (imm != null && root.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
        if (state != STATE_NONE) {
            state = STATE_NONE;
            for (OnPanelChangeListener l : panelChangeListeners) {
                l.onNone();
            }
        }
    }

    /** Hides an open panel or keyboard (as the back key would) and says whether there was one. */
    public boolean hookSystemBackByPanelSwitcher() {
        if (state != STATE_NONE) {
            resetState();
            return true;
        }
        return false;
    }

    public void setContentScrollOutsideEnable(boolean enable) {
        contentScrollOutsideEnable = enable;
    }

    public static class Builder {
        private final Fragment fragment;
        private final Window window;
        private final View rootView;
        final List<OnPanelChangeListener> panelChangeListeners = new ArrayList<>();
        final List<ContentScrollMeasurerBuilder> contentScrollMeasurers = new ArrayList<>();
        boolean contentScrollOutsideEnable = true;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
            this.window = null;
            this.rootView = null;
        }

        public Builder(Window window, View root) {
            this.fragment = null;
            this.window = window;
            this.rootView = root;
        }

        View root() {
            if (rootView != null) {
                return rootView;
            }
            if (fragment != null) {
                return fragment.getView();
            }
            return window != null ? window.getDecorView() : null;
        }

        /**
         * The block runs once on a new builder that is then dropped, so this stub never registers
         * or calls a keyboard listener, unlike the library, which reports the keyboard opening and
         * closing through it.
         */
        public Builder addKeyboardStateListener(Function1<? super OnKeyboardStateListenerBuilder, Unit> function) {
            function.invoke(new OnKeyboardStateListenerBuilder());
            return this;
        }

        /**
         * The click builder is dropped the same way, so trigger clicks reach no listener in this
         * stub, while the library forwards view clicks to the callbacks set in the block.
         */
        public Builder addViewClickListener(Function1<? super OnViewClickListenerBuilder, Unit> function) {
            function.invoke(new OnViewClickListenerBuilder());
            return this;
        }

        public Builder addPanelChangeListener(OnPanelChangeListener listener) {
            panelChangeListeners.add(listener);
            return this;
        }

        public Builder addContentScrollMeasurer(Function1<? super ContentScrollMeasurerBuilder, Unit> function) {
            ContentScrollMeasurerBuilder measurer = new ContentScrollMeasurerBuilder();
            function.invoke(measurer);
            contentScrollMeasurers.add(measurer);
            return this;
        }

        public Builder contentScrollOutsideEnable(boolean enable) {
            contentScrollOutsideEnable = enable;
            return this;
        }

        public PanelSwitchHelper build() {
            return build(false);
        }

        public PanelSwitchHelper build(boolean showKeyboard) {
            PanelSwitchHelper helper = new PanelSwitchHelper(this);
            if (showKeyboard) {
                helper.toKeyboardState();
            }
            return helper;
        }
    }
}
