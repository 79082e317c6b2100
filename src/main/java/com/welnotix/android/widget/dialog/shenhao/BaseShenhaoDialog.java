package com.welnotix.android.widget.dialog.shenhao;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnotix.android.cloudapi.data.ShenHaoCongfig;
import com.welnotix.android.cloudapi.data.ShenhaoRequestInfo;
import com.welnotix.android.cloudapi.result.ShenHaoMessageResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.zallevan.android.R;

/**
 * Base of the 神豪 recommendation dialogs: the recommendation info (data), the config (duration),
 * the close button, and the recommendation itself. fillContent runs each time before the dialog
 * shows. A recommendation is handed to the room (ISSUE_SHENHAO_RECOMMED_REQUEST), which sends it.
 */
public class BaseShenhaoDialog extends BaseDialog {

    /** Recommendation paid by a privilege use. */
    private static final String RECOM_TYPE_PRIVILEGE = "1";

    /** Recommendation paid by gifts. */
    private static final String RECOM_TYPE_GIFT = "2";

    protected ShenHaoMessageResult data;
    protected ShenHaoCongfig mShenHaoCongfig = PropertiesUtils.getShenHaoConfig();
    protected ImageView closeImg;
    private String questId;

    public BaseShenhaoDialog(Context context, int layoutResID) {
        super(context, layoutResID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        closeImg = findViewById(R.id.close_img);
    }

    public ShenHaoMessageResult getData() {
        return data;
    }

    public void setData(ShenHaoMessageResult data) {
        this.data = data;
    }

    public String getQuestId() {
        return questId;
    }

    /**
     * Event reported each time the dialog shows.
     */
    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public void fillContent() {
    }

    @Override
    public void show() {
        fillContent();
        super.show();
        if (questId != null) {
            SensorsAutoTrackUtils.getInstance().trackEvent(questId);
        }
    }

    /**
     * Whether the user is broadcasting now (a star may not leave the room).
     */
    public boolean inLive() {
        return LiveCommonData.isInterrupted();
    }

    /**
     * Grabs the recommendation: the user chooses how to pay in the recommendation dialog.
     */
    public void startRecommend() {
        dismiss();
        new StartRecommendDialog(getContext(), R.layout.shenhao_type_dialog, data).show();
    }

    /**
     * Asks the room to recommend it, by a privilege use or by sending the recommendation gifts.
     */
    public void startRecommend(boolean usePrivilege) {
        ShenhaoRequestInfo info = new ShenhaoRequestInfo();
        info.setRoomId(LiveCommonData.getOwnerId());
        info.setRecomType(usePrivilege ? RECOM_TYPE_PRIVILEGE : RECOM_TYPE_GIFT);
        Number count = data != null ? data.getRecomGiftCount() : null;
        info.setRecomGiftCount(count != null ? count.longValue() : 0L);
        dismiss();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHENHAO_RECOMMED_REQUEST, info);
    }
}
