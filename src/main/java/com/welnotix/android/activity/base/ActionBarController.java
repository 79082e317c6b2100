/*
 * Drives a header built around a ViewSwitcher. attach finds the switcher, either the given view
 * itself or a child with a known id, and the constructor looks up the title, right text, back,
 * close and share buttons, action container, custom container and divider once. The add*Action
 * methods inflate a view into the action container, wrap it in an ImageAction or TextAction,
 * record it in actions and return it so the caller can set a listener or tag. The switcher shows
 * child 0 as the standard header or child 1 as the alternate one. A lookup that finds nothing
 * leaves its field null, and only setTitleTextValue checks for that.
 */
package com.welnotix.android.activity.base;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welnotix.android.widget.common.IFontTextView;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public final class ActionBarController {

    /**
     * Index of the switcher child shown as the standard header; ALTERNATE_CHILD below is the index
     * of the second child.
     */
    private final static int STANDARD_CHILD = 0;

    private final static int ALTERNATE_CHILD = 1;

    private ViewSwitcher switcher;

    private View titleBar;

    private TextView titleView;

    private TextView rightTextView;

    private LinearLayout actionContainer;

    private IFontTextView backButton;

    private IFontTextView closeButton;

    private IFontTextView shareButton;

    private RelativeLayout customContainer;

    /**
     * Kept in step with actionContainer: every add method appends to both, and removeAction
     * removes from both.
     */
    private List<Action> actions = new ArrayList<Action>();

    private View bottomDivider;

    /**
     * Reachable only through attach, which guarantees a non-null switcher.
     */
    private ActionBarController(ViewSwitcher switcher) {
        this.switcher = switcher;
        titleBar = switcher.findViewById(R.id.relative_abc_title);
        titleView = (TextView) switcher.findViewById(R.id.txt_abc_title);
        rightTextView = (TextView) switcher.findViewById(R.id.txt_abc_right);
        backButton = (IFontTextView) switcher.findViewById(R.id.img_abc_back);
        closeButton = (IFontTextView) switcher.findViewById(R.id.img_abc_close);
        shareButton = (IFontTextView) switcher.findViewById(R.id.img_abc_share);
        actionContainer = (LinearLayout) switcher.findViewById(R.id.linear_abc_action);
        customContainer = (RelativeLayout) switcher.findViewById(R.id.relative_abc_custom);
        bottomDivider = switcher.findViewById(R.id.action_bar_bottom_divide);
    }

    private ImageAction createImageAction() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false gives layout params from the container's type; addView
        // then appends the button, so actions appear in the order they were added.
        ImageView button = (ImageView) inflater.inflate(R.layout.action_bar_image_action,
                actionContainer, false);
        ImageAction action = new ImageAction(button);
        actionContainer.addView(button);
        actions.add(action);
        return action;
    }

    private TextAction createTextAction() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView button = (TextView) inflater.inflate(R.layout.action_bar_text_action,
                actionContainer, false);
        TextAction action = new TextAction(button);
        actionContainer.addView(button);
        actions.add(action);
        return action;
    }

    /**
     * Throws IllegalArgumentException when neither the view nor its child with that id is a
     * switcher. A child with that id of another type fails the cast with ClassCastException.
     */
    public static ActionBarController attach(View view) {
        ViewSwitcher switcher;
        if (view instanceof ViewSwitcher) {
            switcher = (ViewSwitcher) view;
        } else {
            switcher = (ViewSwitcher) view.findViewById(R.id.view_switcher_standard_dialog_header);
        }
        if (switcher == null) {
            throw new IllegalArgumentException("there's no header layout in this view");
        }
        return new ActionBarController(switcher);
    }

    private Context getContext() {
        return switcher.getContext();
    }

    public void removeAction(Action action) {
        actions.remove(action);
        actionContainer.removeView(action.getView());
    }

    public void setHeight(int newHeight) {
        // The cast assumes the switcher sits in a LinearLayout; params are null when no params are
        // set yet, and a full-width params object is created.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) switcher.getLayoutParams();

        if (params == null) {
            params = new LinearLayout.LayoutParams(MATCH_PARENT, newHeight);
        } else {
            params.height = newHeight;
        }
        switcher.setLayoutParams(params);
    }

    public void setBackText(String text) {
        backButton.setText(text);
    }

    public void setBackTextSize(int textSize) {
        backButton.setTextSize(textSize);
    }

    @SuppressWarnings("deprecation")
    public void setBackground(Drawable background) {
        // setBackgroundDrawable is deprecated in favour of setBackground from API 16; the
        // annotation silences that warning.
        switcher.setBackgroundDrawable(background);
    }

    public void setBackgroundColor(int color) {
        switcher.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setBackgroundResource(int resId) {
        switcher.setBackgroundResource(resId);
    }

    public void setCustomView(View view) {
        // Any earlier custom view is dropped first, so the container holds at most the one view,
        // filling it.
        customContainer.removeAllViews();
        customContainer.addView(view, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }

    public void setVisible(boolean visible) {
        switcher.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Asks the parent to measure again, so the space of a GONE header is reclaimed.
        switcher.requestLayout();
    }

    public void setTitleEnabled(boolean enabled) {
        titleView.setEnabled(enabled);
    }

    public void setTitleText(int textId) {
        titleView.setText(textId);
    }

    public void setTitleTextValue(final CharSequence textValue) {
        // The only setter here that tolerates a missing title view.
        if (titleView != null) {
            titleView.setText(textValue);
        }
    }

    public void setTitleBold() {
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setRightText(CharSequence textValue) {
        rightTextView.setText(textValue);
        // Setting text also makes the right text visible; it stays visible until its visibility is
        // changed through getRightTextView.
        rightTextView.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int textColor) {
        rightTextView.setTextColor(textColor);
    }

    public void setTitleTextSize(int textSize) {
        titleView.setTextSize(textSize);
    }

    public void setTitleTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    public void showAlternate() {
        // Requires the switcher to have a second child; ViewAnimator wraps an out-of-range index
        // back to 0.
        switcher.setDisplayedChild(ALTERNATE_CHILD);
    }

    public void showStandard() {
        switcher.setDisplayedChild(STANDARD_CHILD);
    }

    public ImageAction addImageAction(int iconResId) {
        ImageAction action = createImageAction();
        action.setImageResource2(iconResId);
        return action;
    }

    public ImageAction addTaggedImageAction(int iconResId, Object tag) {
        ImageAction action = createImageAction();
        action.setImageResource2(iconResId);
        // The tag lets one shared OnActionClickListener tell actions apart via getTag.
        action.setTag(tag);
        return action;
    }


    public TextAction addTextAction(int textResId) {
        TextAction action = createTextAction();
        action.setTextResource(textResId);
        return action;
    }

    public TextAction addTextActionWithText(String textValue) {
        TextAction action = createTextAction();
        action.setText2(textValue);
        return action;
    }

    public TextAction addColoredTextAction(String text, ColorStateList color) {
        TextAction action = createTextAction();
        action.setText2(text);
        // A ColorStateList lets the text color follow view state, such as a different color when
        // the action is disabled.
        action.setTextColor2(color);
        return action;
    }

    /**
     * 标题栏不固定的textview
     */
    public TextAction addUnfixedTextAction(String textValue) {
        // Same steps as createTextAction, but inflated from the unfixed-width layout.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView button = (TextView) inflater.inflate(R.layout.action_bar_unfixed_text_action,
                actionContainer, false);
        TextAction action = new TextAction(button);
        action.setText2(textValue);
        actionContainer.addView(button);
        actions.add(action);
        return action;
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setShareVisible(boolean visible) {
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    public View getBottomDivider() {
        return bottomDivider;
    }

    public ViewSwitcher getSwitcher() {
        return switcher;
    }

    public IFontTextView getBackButton() {
        return backButton;
    }

    public IFontTextView getCloseButton() {
        return closeButton;
    }

    public RelativeLayout getCustomContainer() {
        return customContainer;
    }

    public LinearLayout getActionContainer() {
        return actionContainer;
    }

    public IFontTextView getShareButton() {
        return shareButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setActionsHidden(boolean hide) {
        // INVISIBLE keeps the container's space, so the title does not shift when actions are
        // hidden.
        actionContainer.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isVisible() {
        // INVISIBLE counts as not visible; this class itself only sets VISIBLE or GONE.
        return switcher.getVisibility() == View.VISIBLE;
    }

    public boolean isAlternate() {
        return switcher.getDisplayedChild() == ALTERNATE_CHILD;
    }

    public boolean isStandard() {
        return switcher.getDisplayedChild() == STANDARD_CHILD;
    }

    public CharSequence getRightText() {
        return rightTextView.getText();
    }

    public void setRightTextSize(int textSize) {
        rightTextView.setTextSize(textSize);
    }

    public void showActionBar() {
        setVisible(true);
    }

    public void setBackgroundColorRes(int colorResId) {
        // Resolves the resource to an ARGB int; Resources.getColor(int) is deprecated from API 23,
        // where the theme-aware overload exists.
        setBackgroundColor(getContext().getResources().getColor(colorResId));
    }

    public View getActionBarView() {
        // Returns the same object as getSwitcher, typed as a plain View.
        return switcher;
    }

    public View getBackView() {
        return backButton;
    }
}
