/*
 * Vertical layout that passes gift notifications to a GiftComboQueueManager, which it creates with
 * itself as the container once inflation finishes. It listens for MESSAGE_PARSE_GIFT_NOTIFY only
 * while attached to a window.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

public class GiftComboQueueLayout extends LinearLayout implements OnDataChangeObserver {

    private Context context;

    /**
     * Created in onFinishInflate, so it is null for an instance that was never inflated from XML.
     */
    private GiftComboQueueManager queueManager;

    public GiftComboQueueLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Releases queued work when called, and does nothing before the manager exists. The layout
     * stays subscribed afterwards.
     */
    public void clearQueue(){
        if (queueManager != null) {
            queueManager.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The subscription made here is paired with removeObserver in onDetachedFromWindow.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only values that are a SendGiftModel under this key are queued, and only while
        // SDKVersionUtils.hasLollipop() holds.
        if (key.equals(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY)
                && SDKVersionUtils.hasLollipop() && value instanceof Message.SendGiftModel) {
            // This relies on onFinishInflate having already created queueManager.
            queueManager.enqueueGift((Message.SendGiftModel) value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters this layout from DataChangeNotification so no gifts arrive once it is off
        // screen.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The manager is given this layout once its XML children exist.
        queueManager = new GiftComboQueueManager(context, this);
    }
}
