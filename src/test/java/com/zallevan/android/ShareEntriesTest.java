package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import com.elvedor.android.PPConstant;
import com.elvedor.android.activity.CommonWebActivity;
import com.elvedor.android.bean.H5Type;
import com.elvedor.android.dialog.PPSharePosterDialog;
import com.elvedor.android.dialog.PPShareTypeDialog;
import com.elvedor.android.fragment.PPPosterFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.MiddleActivity;
import com.welnotix.android.activity.ThridLoginActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.FlintManager;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.wxapi.ShareInfoResult;
import com.zallevan.android.wxapi.WBShareRespActivity;
import com.zallevan.android.wxapi.WXEntryActivity;
import com.zallevan.android.wxapi.dialog.ShareSelectDialog;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Share and third-party entries: WeChat's login and share answers, the share panel of a web page and its channels
 * (WeChat and QQ, neither installed here: the app's own messages), the PP share panels (a poster kept across a recreation), the Weibo share page the
 * manifest declares, a LinkedME deep link.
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
        for (int i = 0; i < 30 && !app.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100); // the share runs on a background task first
            idle();
        }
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

    /**
     * WeChat's answers, sent as the WeChat app sends them (its message channel, to the manifest's entry activity): a
     * login code goes to the stand-in's WeChat login, which signs nobody in, and the login page shows the app's
     * message; a share answer ends the share as done
     */
    @Test
    public void weChatsAnswersReachTheEntryActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the login page that sent the user to WeChat waits for the login's end
        Activity login = Robolectric.buildActivity(ThridLoginActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-code-1";
        Activity entry = fromWeChat(app, auth);
        for (int i = 0; i < 30 && !entry.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(entry.isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast()); // the stand-in's refusal, shown by the login page
        assertTrue(login.isFinishing());

        Map<IssueKey, Object> heard = new HashMap<>();
        OnDataChangeObserver observer = heard::put;
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_SHARE_FINISH, observer);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(fromWeChat(app, shared).isFinishing());
        assertEquals(BaseResp.ErrCode.ERR_OK, heard.get(IssueKey.ISSUE_WECHAT_SHARE_FINISH));
        DataChangeNotification.getInstance().removeObserver(observer);
    }

    /**
     * WeChat's answer to the manifest's entry activity, in the extras the WeChat app sends (the SDK checks the
     * token, and the checksum of content, version and sender made by the SDK's own function), and that activity
     */
    private static Activity fromWeChat(Application app, BaseResp resp) {
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = Build.SDK_INT;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(answer)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        ResolveInfo entry = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXEntryActivity.class.getName(), entry.activityInfo.name);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * The PP web page's share: its type panel, the link's channel panel (WeChat and QQ not installed: the app's
     * messages; the link copied), the poster panel. The page's share call reaches the screen as the issue it listens
     * to (PP_H5_SHARE); the bridge call that would send it is not in this code.
     */
    @Test
    public void thePPSharePanelsTakeEachChannelsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebActivity.Companion.open(main, PPConstant.fateActUrl + "?from=new", H5Type.LOT_MATCHING);
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idle();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_H5_SHARE);
        idle();
        Fragment types = page.getSupportFragmentManager().findFragmentByTag("PPSharePosterDialog");
        assertTrue(types instanceof PPShareTypeDialog);

        types.requireView().findViewById(R.id.mTVLink).performClick();
        idle();
        Fragment channels = types.getChildFragmentManager().findFragmentByTag("PPShareChannelDialog");
        channels.requireView().findViewById(R.id.mIVWeChat).performClick();
        idle();
        assertEquals("请先安装微信后，再进行分享", ShadowToast.getTextOfLatestToast());
        channels.requireView().findViewById(R.id.mIVQQ).performClick();
        idle();
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast()); // the QQ SDK's error message, as given
        channels.requireView().findViewById(R.id.mIVLink).performClick();
        idle();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PPConstant.downloadShareUrl + "?userId=" + UserUtils.getUserId(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        types.requireView().findViewById(R.id.mTVPoster).performClick();
        idle();
        Fragment poster = types.getChildFragmentManager().findFragmentByTag("PPShareTypeDialog");
        assertTrue(poster instanceof PPSharePosterDialog && poster.isAdded());
    }

    /** The poster panel's poster (the operators' pp_share_poster) stays on its page when the screen is recreated, as on a turn */
    @Test
    public void thePPPosterPanelKeepsItsPosterWhenThePageIsRecreated() throws Exception {
        JsonObject android;
        try (InputStream in = new URL("https://flint.backend.example/meme/android").openStream()) {
            android = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray posters = new JsonArray();
        posters.add("https://img.example/img/poster-1.png");
        android.add("pp_share_poster", posters);
        StartApp.putConfig("meme/android", android.toString());
        FlintManager.watchConfig("android", ObjectCacheID.PROPERTIES_ANDROID);
        for (int i = 0; i < 30 && Cache.getProperties().get("pp_share_poster") == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebActivity.Companion.open(main, PPConstant.fateActUrl + "?from=new", H5Type.LOT_MATCHING);
        ActivityController<CommonWebActivity> page = Robolectric.buildActivity(CommonWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_H5_SHARE);
        idle();
        page.get().getSupportFragmentManager().findFragmentByTag("PPSharePosterDialog").requireView()
                .findViewById(R.id.mTVPoster).performClick();
        idle();
        page.recreate();
        idle();
        Fragment panel = page.get().getSupportFragmentManager().findFragmentByTag("PPSharePosterDialog")
                .getChildFragmentManager().findFragmentByTag("PPShareTypeDialog");
        PPPosterFragment poster = (PPPosterFragment) panel.getChildFragmentManager().getFragments().get(0);
        assertTrue(poster.isAdded());
        assertNotNull("the recreated poster page lost its poster", poster.getItem());
        assertEquals("https://img.example/img/poster-1.png", poster.getItem().getPic());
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
