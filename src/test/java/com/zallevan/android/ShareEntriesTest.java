package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MiddleActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.WBShareRespActivity;
import com.zallevan.android.wxapi.dialog.ShareSelectDialog;
import java.time.Duration;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * §10 share and third-party entries: the share panel of a web page and its channels (WeChat and QQ, neither
 * installed here: the app's own messages), the Weibo share page the manifest declares, a LinkedME deep link.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app's start first: a later start in this JVM meets the earlier splash
public class ShareEntriesTest {

    @Test
    public void theWebPagesSharePanelTakesEachChannelsPath() throws Exception {
        MainActivityTest.logIn("13987650041");
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(BannerActivity.class, new Intent(app, BannerActivity.class)
                .putExtra("title", "活动").putExtra("click_url", "https://h5.portal.example/act/banner.html")).setup().get();
        idle();

        // WeChat: the SDK finds no WeChat app, the panel says so
        GridView channels = openPanel(page);
        assertEquals(3, channels.getAdapter().getCount());
        pick(channels, 1);
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());

        // QQ: the QQ SDK answers not installed (its code -7), the app shows its message for that code
        pick(openPanel(page), 2);
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The Weibo share page (SinaWeiboApi starts it with the share): the Weibo SDK fails it, the page says so and closes */
    @Test
    public void theWeiboSharePageReportsTheFailedShareAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ShareInfoResult share = new ShareInfoResult();
        share.setContent("活动");
        share.setContentUrl("https://h5.portal.example/act/banner.html");
        Activity weibo = Robolectric.buildActivity(WBShareRespActivity.class, new Intent(app, WBShareRespActivity.class)
                .putExtra("ShareInfoResult", share)).setup().get();
        idle();
        assertEquals("Sina微博分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
    }

    /**
     * A LinkedME deep link: the SDK hands it to the activity Application names for it (MiddleActivity, with the link's
     * parameters); the running main page opens the screen the link names
     */
    @Test
    public void aDeepLinkLandsOnTheScreenItNames() throws Exception {
        Application app = StartApp.startApp("13987650042");
        Activity middle = Robolectric.buildActivity(MiddleActivity.class, new Intent(app, MiddleActivity.class)
                .setData(Uri.parse("https://lkme.cc/AbCd?page=live&room_id=10001"))).setup().get();
        assertTrue(middle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(10001L, StartApp.nextStarted(app, BroadCastRoomActivity.class).getLongExtra("room_id", 0));
    }

    /** The page's share button opens the panel */
    private static GridView openPanel(Activity page) {
        page.findViewById(R.id.img_abc_share).performClick();
        idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareSelectDialog && panel.isShowing());
        return panel.findViewById(R.id.id_share_select);
    }

    private static void pick(GridView channels, int position) {
        channels.performItemClick(channels.getAdapter().getView(position, null, channels), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
