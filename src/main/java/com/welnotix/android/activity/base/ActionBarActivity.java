package com.welnotix.android.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnotix.android.framework.base.BaseActivity;
import com.zallevan.android.R;

/**
 * Activity with the standard header bar. Every setContentView variant puts the content below the
 * header of activity_action_bar, and the header is driven through getActionBarController().
 */
public class ActionBarActivity extends BaseActivity {

    /**
     * Set in onCreate, so subclasses can drive the header right after super.onCreate, before their
     * own setContentView.
     */
    protected ActionBarController mActionBarController;

    private LinearLayout mRootView;

    /** Children of activity_action_bar that make up the header; the content follows them. */
    private int mHeaderChildCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mRootView == null) {
            super.setContentView(buildRootView());
            initActionBar();
        }
    }

    public ActionBarController getActionBarController() {
        return mActionBarController;
    }

    /**
     * The wrapper holding the header and the content.
     */
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = getLayoutInflater().inflate(layoutResID, buildRootView(), false);
        addContent(content, content.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        buildRootView();
        addContent(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        buildRootView();
        addContent(view, params);
    }

    private LinearLayout buildRootView() {
        if (mRootView == null) {
            mRootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_action_bar, null);
            mHeaderChildCount = mRootView.getChildCount();
        }
        return mRootView;
    }

    private void addContent(View content, ViewGroup.LayoutParams params) {
        // A new content replaces the previous one below the header, and always fills the space
        // below it, whatever its own params say.
        if (mRootView.getChildCount() > mHeaderChildCount) {
            mRootView.removeViews(mHeaderChildCount, mRootView.getChildCount() - mHeaderChildCount);
        }
        mRootView.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (mRootView.getParent() == null) {
            super.setContentView(mRootView);
            initActionBar();
        }
    }

    private void initActionBar() {
        mActionBarController = ActionBarController.attach(mRootView);
        mActionBarController.setTitleTextValue(getTitle());
        // Back leaves the screen unless a subclass sets its own listener afterwards.
        mActionBarController.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mActionBarController.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A title set on the activity shows in the header. (Not onTitleChanged: Android calls that from onPostCreate
     * with the label, which would replace the title a screen sets in onCreate.)
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mActionBarController != null) {
            mActionBarController.setTitleTextValue(title);
        }
    }

    public void hideActionBar() {
        if (mActionBarController != null) {
            mActionBarController.setVisible(false);
        }
    }

    public void showActionBar() {
        if (mActionBarController != null) {
            mActionBarController.setVisible(true);
        }
    }

    public void setTitleBold() {
        if (mActionBarController != null) {
            mActionBarController.setTitleBold();
        }
    }

    public void setTitleSize(int textSize) {
        if (mActionBarController != null) {
            mActionBarController.setTitleTextSize(textSize);
        }
    }

    /**
     * true gives dark status bar icons on a light background (API 23 and up).
     */
    public void setStatueBarDarkMode(boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
