/*
 * Shows quick-reply texts fetched from the server as tappable chips in a flow layout. The
 * constructor inflates fast_snd_message into this view and binds mFlowLayout, then onFinishInflate
 * requests the reply list with the user's token key. Each returned string becomes a TextView.
 * Tapping one sends its text as a message, hides this whole view and posts SHOW_OPER_BOTTOM_VIEW.
 * While attached, the view subscribes to input-method notifications, and it drops its
 * registrations on detach.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RuickReplyListResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.theme_manager.OnThemeChangeObserver;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.widget.FlowLayout;
import com.zallevan.android.R;

/**
 * 运营快捷发言布局
 */

public class FastSndMessageView extends RelativeLayout implements OnDataChangeObserver, View.OnClickListener, OnThemeChangeObserver {
    private static final int DELAY_MS = 500;

    private Context context;

    /**
     * Set by ButterKnife.bind in initView and null before that, which addQuickReplyView checks.
     */
    @BindView(R.id.id_fast_msg)
    FlowLayout mFlowLayout;


    public FastSndMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    /**
     * The reply text doubles as the tag, which the click handler reads back from the tapped view.
     * Each chip gets 10dp padding on every side, a 12dp top margin and an 8dp right margin.
     */
    private void addQuickReplyView(final String replyView) {
        if (mFlowLayout != null) {
            TextView textView = new TextView(getContext());
            textView.setText(replyView);
            textView.setTag(replyView);
            textView.setTextSize(12f);
            textView.setPadding(DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(10));
            textView.setTextColor(getResources().getColor(R.color.color_666666));
            textView.setBackgroundResource(R.drawable.shape_fast_msg_item_bg);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(8), 0);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageSendUtils.sendTextMessage((String) view.getTag());
                    FastSndMessageView.this.setVisibility(GONE);
                    // Posted after the view is hidden, with no value attached.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW);
                }
            });
            mFlowLayout.addView(textView, layoutParams);
        }
    }

    private void initView() {
        // Inflates with this view as the parent, so the layout's children attach here; binding has
        // to follow so that id_fast_msg can be found.
        inflate(context, R.layout.fast_snd_message, this);
        ButterKnife.bind(this);
    }

    private void getQuickReplyList() {
        // The same token key is passed both to the API call and to execute. Results only ever add
        // chips, and nothing clears the layout first, so each further call appends the whole list
        // again.
        PublicAPI.getQuickReplies(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RuickReplyListResult>() {
            @Override
            public void onRequestFailure(RuickReplyListResult result) {
                // A failure only shows a toast, and the layout keeps whatever chips it already
                // had.
                PromptUtils.showToast("获取快捷发言列表失败");
            }

            @Override
            public void onRequestSuccess(RuickReplyListResult result) {
                // Replies are added whenever any come back. An empty list leaves the layout empty.
                if (null != result && result.getListData().size() > 0) {
                    for (int i = 0; i < result.getListData().size(); i++) {
                        addQuickReplyView(result.getListData().get(i));
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both input-method keys are delivered to onDataChanged, which ignores them.
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaves both the command center and the notification hub, undoing the attach-time
        // subscriptions.
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }


    public void onLoginFinish(CommonResult o) {

    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflater calls this after the view is built from XML, which comes after the
        // constructor's inflate and bind, so mFlowLayout is set before any reply can arrive.
        getQuickReplyList();
    }

    @Override
    public void onThemeChange(ThemeEnum themeColor) {
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
