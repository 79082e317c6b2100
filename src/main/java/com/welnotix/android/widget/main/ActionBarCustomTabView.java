/*
 * A horizontal custom action bar with a back button that finishes the hosting activity, a title, a
 * row of actions and a scrollable tab strip. Each action's view is inflated into the action
 * container and its wrapper is appended to a list. Index i in the list therefore matches child i
 * of the container, as long as actions are added and removed only through this class. The tab and
 * listener methods forward to the ScrollableTabGroup.
 */
package com.welnotix.android.widget.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ImageAction;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarCustomTabView extends LinearLayout {

    /**
     * Kept parallel to actionContainer's children; getAction and removeLastAction both rely on
     * that order.
     */
    private List<Action> actions = new ArrayList<>();

    private TextView titleView;
    private LinearLayout actionContainer;
    private ScrollableTabGroup tabGroup;

    public ActionBarCustomTabView(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarCustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_custom_tab_action_bar, this);

        titleView = (TextView) findViewById(R.id.txt_custom_abc_title);
        actionContainer = (LinearLayout) findViewById(R.id.linear_custom_abc_action);
        tabGroup = (ScrollableTabGroup) findViewById(R.id.custom_action_bar_navigation);

        // The handler casts the context to Activity, so the view must be built with an Activity
        // context or a click throws ClassCastException.
        findViewById(R.id.img_custom_abc_back).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ((Activity) context).finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public ImageAction addImageAction() {
        // Inflating with attachToRoot false gives the view the container's layout params; it is
        // then added explicitly and recorded in the same order.
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.action_bar_image_action, actionContainer, false);
        ImageAction imageAction = new ImageAction(imageView);
        actionContainer.addView(imageView);
        actions.add(imageAction);
        return imageAction;
    }

    public ImageAction addImageActionWithResId(int resId) {
        ImageAction imageAction = addImageAction();
        // The action is created and attached first, then the resource is applied through
        // setImageResource2.
        imageAction.setImageResource2(resId);
        return imageAction;
    }

    public TextAction addTextAction() {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.action_bar_text_action, actionContainer, false);
        TextAction textAction = new TextAction(textView);
        actionContainer.addView(textView);
        actions.add(textAction);
        return textAction;
    }

    public TextAction addTextActionWithResId(int resId) {
        TextAction textAction = addTextAction();
        textAction.setTextResource(resId);
        return textAction;
    }

    public Action getAction(int actionIndex) {
        // Only the upper bound is checked: an index equal to or above the count returns null,
        // while a negative index reaches List.get.
        if (actionIndex < actions.size()) {
            return actions.get(actionIndex);
        } else {
            return null;
        }
    }

    public void removeLastAction() {
        // On an empty list nothing is removed.
        if (actions.size() > 0) {
            // Removes the container's last child on the assumption that it is the last action's
            // view, which holds only if nothing else was added to the container.
            actionContainer.removeViewAt(actionContainer.getChildCount() - 1);
            actions.remove(actions.size() - 1);
        }
    }

    public void selectTab(int position) {
        // Asking for the already selected index returns early, so no reselection reaches the tab
        // group.
        if (position == tabGroup.getSelectedTabIndex()) {
            return;
        }
        tabGroup.selectTab(position);
    }

    public void setTabsFromResource(int arrayResId) {
        // Loads the string array resource and uses its entries as tab titles in order.
        String[] tabs = getResources().getStringArray(arrayResId);
        setTabs(tabs);
    }

    public void setTabs(String[] tabs) {
        tabGroup.setTitles(tabs);
    }

    public void setActionBarTitle(int resId) {
        String title = getResources().getString(resId);
        setActionBarTitle(title);
    }

    public void setOnTabChangeListener(ScrollableTabGroup.OnTabChangeListener listener) {
        // A null listener is ignored, so the previously set listener stays in place rather than
        // being cleared.
        if (listener != null) {
            tabGroup.setOnTabChangeListener(listener);
        }
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

}
