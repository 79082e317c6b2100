/*
 * Exercises single PP screens end to end against an HTTP backend. Each test logs in through
 * logInAs, builds the screen with Robolectric as the app would open it, acts through clicks, typed
 * text and picker results, and then checks toasts, views and the backend's JSON read with devGet.
 * Several tests switch users partway through, because logInAs replaces the session that both the
 * app and devGet use. Waits are loops of StartApp.run capped at a fixed count, so a slow screen
 * fails an assertion rather than hanging. The static helpers are shared with PPEntryTest: next and
 * drain read the application's queue of started activities, layout forces a 720x1280 pass so lists
 * create rows, and findText, find and findAll walk view trees depth first.
 */
package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvedor.android.PPAPIService;
import com.elvedor.android.activity.ConversationUnansweredListActivity;
import com.elvedor.android.activity.EvaluateActivity;
import com.elvedor.android.activity.FriendListActivity;
import com.elvedor.android.activity.MyRingtoneActivity;
import com.elvedor.android.activity.MySayHelloActivity;
import com.elvedor.android.activity.NewUserGuideActivity;
import com.elvedor.android.activity.NewUploadMoodActivity;
import com.elvedor.android.activity.PPAuthActivity;
import com.elvedor.android.activity.PPFaceBeautyPreviewActivity;
import com.elvedor.android.activity.PPGalleryActivity;
import com.elvedor.android.activity.PPInterestActivity;
import com.elvedor.android.activity.PPSearchActivity;
import com.elvedor.android.activity.PersonInfoActivity;
import com.elvedor.android.activity.PhotoActivity;
import com.elvedor.android.activity.SelectSexActivity;
import com.elvedor.android.activity.SystemSettingActivity;
import com.elvedor.android.activity.TestActivity;
import com.elvedor.android.activity.UploadMoodActivity;
import com.elvedor.android.activity.UserReportActivity;
import com.elvedor.android.activity.VideoDetailActivity;
import com.elvedor.android.activity.VisitorListActivity;
import com.elvedor.android.bean.PPDynamicFile;
import com.elvedor.android.bean.PPDynamicRequest;
import com.elvedor.android.dialog.PPUnifyPayDialog;
import com.elvedor.android.fragment.PPVideoFragment;
import com.elvedor.android.manager.PPFloatManager;
import com.elvedor.android.manager.PPUIManager;
import com.lzf.easyfloat.EasyFloat;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.welnotix.android.activity.ImageSelectorActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.PersonInfoData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.FlintManager;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import io.rong.imkit.model.UIConversation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The PP screens against the backend stand-in, each opened as the app opens it, acting as a user and asserting
 * what the screen shows and what the stand-in holds: search by id (a word not taken), a like on a profile's mood shown
 * on its row, a remark from a profile's more menu titling it (its album shown), 要微信 reaching the companion's IM, a
 * PP chat showing one's own line and the reply, a 要微信 request shown in his reopened chat, agreed once and gone, a report from a profile's more menu, text and
 * picture greetings with the new-user guide and its beauty task (licence refused), a visitor listed, a photo mood
 * post, a poster's photo moods on the poster's page reached with the page's next arrow, a photo uploaded through
 * the Qiniu SDK to the stand-in's upload host (then shown full screen and deleted),
 * a private photo asking to be bought, the real-person photo and the ringtone video pending review, a follow counted
 * in the friend list, the test screen's profile, a profile page recreated (the same user), interest tags, a companion's video post from his panel (MainControlPanelDialog, which nothing opens) paged in the video pages (left while
 * they open, they stop polling for their page; recreated, they keep his videos), the home conversation filter, and the float
 * of receiving calls, a companion's mine page (PPMineFragment, which nothing hosts: a plain activity hosts it here)
 * with its rows, their pages and its banner, a video set as the photo wall opening from the profile's banner, a 遇见
 * list whose load fails keeping its message, and one scrolled to its end while it refreshes listing each user once. (The screens MainActivity leads to are in PPEntryTest: one MainActivity a JVM.) Saves screens
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPScreensTest {

    @Test
    public void searchFindsAUserByIdAndOpensTheProfile() throws Exception {
        logInAs("13987652304");
        Application app = RuntimeEnvironment.getApplication();
        // The search screen is built without an Intent, as a screen reached from a plain button.
        Activity search = Robolectric.buildActivity(PPSearchActivity.class).setup().get();
        run(1);
        // an id field: a word typed does not go in
        search.findViewById(R.id.mEdtSearch).onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("海边", 1);
        search.findViewById(R.id.mIVSearch).performClick();
        assertEquals("请输入查询ID", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.mEdtSearch)).setText("10001");
        search.findViewById(R.id.mIVSearch).performClick();
        RecyclerView results = search.findViewById(R.id.mRVSearch);
        // Results arrive asynchronously, and rows only exist after a measure and layout pass, so
        // each round both runs the app and lays the window out; the loop stops at the first row or
        // after 10 rounds.
        for (int i = 0; i < 10 && results.getChildCount() == 0; i++) {
            run(1);
            layout(search);
        }
        StartApp.save(search, "pp-search", search.getWindow().getDecorView());
        // Searching by an exact id gives exactly one result, shown under that user's nickname.
        assertEquals(1, results.getAdapter().getItemCount());
        assertNotNull(findText(results, "用户0001"));
        results.getChildAt(0).performClick();
        Intent open = next(app, PersonInfoActivity.class);
        // The profile receives the found id as the first and only entry of its id list.
        assertEquals("10001", open.getStringArrayListExtra("EXTRA_USER_ID").get(0));
    }

    @Test
    public void aLikeOnAProfilesMoodShowsOnItsRow() throws Exception {
        logInAs("13900140005");
        // The first user's id is kept as the poster before the login switches to the liker.
        long poster = UserUtils.getUserId();
        PPDynamicFile photo = new PPDynamicFile();
        photo.setUrl("https://img.example/img/mood-sea.png");
        photo.setType(0);
        PPDynamicRequest mood = new PPDynamicRequest();
        mood.setText("海边");
        mood.setFiles(new ArrayList<>(List.of(photo)));
        // The mood is posted through the app's own Retrofit interface, so the backend stores it as
        // the app would send it; run(1) gives the call time to land before the user changes.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService.class).pushDynamic(mood).enqueue(null);
        run(1);
        // A second user does the liking, so the like is on someone else's mood.
        logInAs("13900140006");
        Activity page = openProfile(RuntimeEnvironment.getApplication(), poster);
        ((TabLayout) page.findViewById(R.id.mTabLayout)).getTabAt(1).view.performClick();
        RecyclerView moods = null;
        // The list is looked up again each round because the tab's content may be created only
        // after the click; the loop ends once the mood's text appears or after 10 rounds.
        for (int i = 0; i < 10 && (moods == null || findText(moods, "海边") == null); i++) {
            run(1);
            layout(page);
            moods = page.findViewById(R.id.mRVDynamic);
            moods.scrollToPosition(1); // the user scrolls past the list's header to the mood
        }
        StartApp.save(page, "pp-mood", page.getWindow().getDecorView());
        View row = findText(moods, "海边");
        // Climbs from the matched TextView to the list's direct child, which is the whole row, so
        // the thumb and count found next belong to this mood and no other.
        while (row.getParent() != moods) {
            row = (View) row.getParent();
        }
        // 赞 on the row: its count and mark change there, the stand-in counts the like
        row.findViewById(R.id.mIVThumb).performClick();
        TextView count = row.findViewById(R.id.mTVThumbNumber);
        // Waits until this row's count reads 1; the count only updates after the like request
        // returns.
        for (int i = 0; i < 10 && !"1".contentEquals(count.getText()); i++) {
            run(1);
            layout(page);
        }
        StartApp.save(page, "pp-mood-liked", page.getWindow().getDecorView());
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());
        // The selected state is the row's liked mark.
        assertTrue(count.isSelected());
        // devGet sends the liker's token, so self_like is the current user's like; item 0 is the
        // only mood this poster has.
        JsonObject post = devGet("/dynamic/page?look_user_id=" + poster + "&page_num=1&page_size=10&type=DEFAULT")
                .getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
        assertTrue(post.get("self_like").getAsBoolean());
    }

    @Test
    public void aRemarkFromTheMoreMenuTitlesTheProfile() throws Exception {
        logInAs("13900140002");
        // The companion is found by a seeded nickname through the backend's search.
        long companion = idOf("用户0028");
        Activity profile = openProfile(RuntimeEnvironment.getApplication(), companion);
        // his 资料: the album block with his photos
        StartApp.save(profile, "pp-profile-album", profile.getWindow().getDecorView());
        assertTrue(profile.findViewById(R.id.mLLPhoto).isShown());
        // The album header is built from the backend's album_num; a count of 3 would read 个人相册(3).
        assertEquals("个人相册(" + devGet("/pick_star/info?user_id=" + companion).getAsJsonObject("data").get("album_num")
                + ")", ((TextView) profile.findViewById(R.id.mTVPhoto)).getText().toString());
        profile.findViewById(R.id.img_more).performClick();
        // The more menu is a dialog, and its remark entry opens a second dialog, which is then the
        // latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_remark).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.edit_remark)).setText("小海");
        remark.findViewById(R.id.text_ok).performClick();
        TextView title = profile.findViewById(R.id.tev_title);
        // The title only changes after the remark request returns, so the loop waits up to 10
        // rounds for it.
        for (int i = 0; i < 10 && !"小海".contentEquals(title.getText()); i++) {
            run(1);
        }
        assertEquals("成功添加备注", ShadowToast.getTextOfLatestToast());
        assertEquals("小海", title.getText().toString());
        // The backend returns the remark in the companion's info as read by this user.
        assertEquals("小海", devGet("/pick_star/info?user_id=" + companion).getAsJsonObject("data").get("remark").getAsString());
    }

    @Test
    public void askingForHisWechatReachesTheCompanion() throws Exception {
        // The companion is an IM client separate from the app's session, so the logInAs that
        // follows changes only the app's user.
        ImChatTest.Other companion = ImChatTest.Other.logIn("13800000028");
        logInAs("13900140003");
        Activity profile = openProfile(RuntimeEnvironment.getApplication(), companion.id);
        profile.findViewById(R.id.image_get_wechat).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.text_get).performClick();
        // The dialog closes when the request is done, so the loop uses its closing as the signal.
        for (int i = 0; i < 10 && ask.isShowing(); i++) {
            run(1);
        }
        assertEquals("已成功发起索要申请，去找ta聊一聊吧", ShadowToast.getTextOfLatestToast());
        // his IM holds the request from the asker, in the form PPGetWechatMessageItemProvider shows
        JsonObject request = companion.conversations().get(0).getAsJsonObject();
        assertEquals("cus:PPGetWechatMessage", request.get("object_name").getAsString());
        assertEquals(String.valueOf(UserUtils.getUserId()), JsonParser.parseString(request.get("content").getAsString())
                .getAsJsonObject().get("targetUserId").getAsString());
    }

    @Test
    public void aPPChatShowsOnesOwnLineAndTheReply() throws Exception {
        ImChatTest.Other companion = ImChatTest.Other.logIn("13800000028");
        logInAs("13900140004");
        Application app = RuntimeEnvironment.getApplication();
        // The app's IM connection is opened before the profile, so the conversation screen can
        // send and receive.
        ImChatTest.connectIm(app);
        Activity profile = openProfile(app, companion.id);
        View chat = profile.findViewById(R.id.img_private_chat);
        (chat.isShown() ? chat : profile.findViewById(R.id.img_private_chat_user)).performClick();
        // The conversation opens through a URI rather than a component class, so next(), which
        // matches class names, is not used; the target id travels as a query parameter.
        Intent open = shadowOf(app).getNextStartedActivity(); // the kit's conversation link (RongIM.startConversation)
        assertEquals(String.valueOf(companion.id), open.getData().getQueryParameter("targetId"));
        Activity host = Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationActivity.class, open).setup().get();
        run(1);
        ((EditText) host.findViewById(R.id.tvEdit)).setText("你好，周末有空吗");
        host.findViewById(R.id.ivSend).performClick();
        ListView list = host.findViewById(R.id.rc_list);
        // Waits until the companion's side holds the sent line before he replies.
        for (int i = 0; i < 10 && !companion.conversations().toString().contains("你好，周末有空吗"); i++) {
            run(1);
        }
        // He replies to the app user's id; the loop below waits for the reply row, laying the
        // window out so rows exist.
        companion.send(UserUtils.getUserId(), "有空");
        for (int i = 0; i < 10 && findText(list, "有空") == null; i++) {
            run(1);
            layout(host);
        }
        StartApp.save(host, "pp-chat", host.getWindow().getDecorView());
        assertNotNull(findText(list, "你好，周末有空吗"));
        assertNotNull(findText(list, "有空"));
        // today's private chats (im/chat_day_count): him, new today
        JsonObject count = devGet("/im/chat_day_count");
        assertEquals(companion.id, count.getAsJsonArray("contacted").get(0).getAsLong());
        assertEquals(1, count.get("day_new_count").getAsInt());
    }

    @Test
    public void aWechatRequestAskedWhileHisChatIsClosedShowsThereAndIsAgreedOnce() throws Exception {
        // Here the app user is the companion being asked; the asker is the separate IM client.
        logInAs("13800000028");
        long companion = UserUtils.getUserId();
        ImChatTest.Other asker = ImChatTest.Other.logIn("13900140007");
        // A plain line comes first, so the chat has an earlier message that must still show once
        // the request is gone.
        asker.send(companion, "在吗");
        // The asker files the request straight with the backend; the backend answers a successful
        // request with code 1.
        assertEquals(1, asker.callRaw("GET", "https://pebble.backend.example/wxAskFor?userId=" + companion, null).get("code").getAsInt());
        Application app = RuntimeEnvironment.getApplication();
        ImChatTest.connectIm(app);
        Activity profile = openProfile(app, asker.id);
        View chat = profile.findViewById(R.id.img_private_chat);
        (chat.isShown() ? chat : profile.findViewById(R.id.img_private_chat_user)).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Kept as a controller so this screen can be taken down later and rebuilt from the same
        // Intent.
        org.robolectric.android.controller.ActivityController<com.welnotix.android.activity.im.ImConversationActivity> page =
                Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationActivity.class, open).setup();
        ListView list = page.get().findViewById(R.id.rc_list);
        // The request row's text is the asker's nickname followed by the request wording.
        String request = asker.name + "向你索要微信";
        for (int i = 0; i < 10 && findText(list, request) == null; i++) {
            run(1);
            layout(page.get());
        }
        StartApp.save(page.get(), "pp-chat-wechat-request", page.get().getWindow().getDecorView());
        assertNotNull(findText(list, "在吗"));
        View row = findText(list, request);
        // Climbs from the request text until an ancestor holds the agree button, which is that
        // same message row.
        while (row.findViewById(R.id.text_agree) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.text_agree).performClick();
        // Waits until the request row has left the list.
        for (int i = 0; i < 10 && findText(list, request) != null; i++) {
            run(1);
            layout(page.get());
        }
        // The toast confirms the request was agreed and states the earnings for it.
        assertEquals("通过成功，已获得收益80.00元，平台禁止诈骗行为，请确保通过对方的用户好友申请", ShadowToast.getTextOfLatestToast());
        assertNull(findText(list, request));
        // the request is answered (a second answer: gone, 1000) and no longer in his IM history
        assertEquals(1000, ImChatTest.Other.as(UserUtils.getTokenKey()).callRaw("GET",
                "https://pebble.backend.example/wxAskFor/replay?id=" + asker.id + "&replay=false", null).get("code").getAsInt());
        // History holds one message, the earlier line; the answered request is not among them.
        assertEquals(1, ImChatTest.Other.as(UserUtils.getTokenKey()).call("GET", "https://im.example/im/history?"
                + "conversation_type=PRIVATE&target_id=" + asker.id + "&before=-1&count=20", null).getAsJsonArray("messages").size());
        // reopened: the earlier line shows, the answered request does not
        page.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationActivity.class, open).setup().get();
        list = again.findViewById(R.id.rc_list);
        for (int i = 0; i < 10 && findText(list, "在吗") == null; i++) {
            run(1);
            layout(again);
        }
        StartApp.save(again, "pp-chat-reopened", again.getWindow().getDecorView());
        assertNotNull(findText(list, "在吗"));
        assertNull(findText(list, request));
    }

    /** A PP user's profile as the PP lists open it, loaded */
    static Activity openProfile(Application app, long user) throws Exception {
        // The profile takes a list of ids; here it holds only this user.
        ArrayList<String> ids = new ArrayList<>(List.of(String.valueOf(user)));
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup().get();
        // Three rounds let the profile's requests finish before it is returned.
        run(3);
        // Clears activities the load started, so a test's next() after a tap sees only what that
        // tap opens.
        drain(app);
        return profile;
    }

    /** The id of the user of the nickname (pick_star/search) */
    static long idOf(String nickname) throws Exception {
        // The nickname is URL-encoded because it may hold non-ASCII text. The first search hit is
        // taken, so a nickname shared by several users gives whichever the backend lists first,
        // and a nickname with no match throws on get(0).
        return devGet("/pick_star/search?key=" + java.net.URLEncoder.encode(nickname, "UTF-8")).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsLong();
    }

    @Test
    public void reportFromTheProfileLandsInTheStandIn() throws Exception {
        // The upload path looks up hosts through the resolver named by net.dns1; it is set from
        // the pp.qiniu.dns JVM property so uploads in this test reach the upload host.
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652305");
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted ahead of time, so no permission prompt stands between the
        // add tile and the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> ids = new ArrayList<>();
        // User 10002 is the one reported, and the stored report is checked for that id.
        ids.add("10002");
        Intent open = new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids);
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        run(3);
        drain(app);
        profile.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_report).performClick();
        Intent report = next(app, UserReportActivity.class);
        assertNotNull("举报 opened no report page", report);
        Activity page = Robolectric.buildActivity(UserReportActivity.class, report).setup().get();
        run(1);
        // Submitting before choosing a type is refused with a toast.
        page.findViewById(R.id.text_determine).performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        // This entry is the report type the backend later stores as 涉嫌欺诈.
        page.findViewById(R.id.ll_report_two).performClick();
        // the add tile opens the picture picker, which hands back the picked file
        RecyclerView photos = page.findViewById(R.id.recycler_report_photo);
        layout(page);
        // With no photo chosen, the first cell of the photo list is the add tile.
        photos.getChildAt(0).performClick();
        run(1);
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture(app).getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // The picker's static result listener is called directly with one file, the way the picker
        // hands back a confirmed choice.
        PictureSelectionConfig.listener.onResult(picked);
        // a pasted text past 100 characters is cut to 100
        EditText content = page.findViewById(R.id.edit_content);
        // Builds 150 characters: new char[150] is all '\0', and each one is replaced by one
        // character; the field keeps only the first 100.
        content.setText(new String(new char[150]).replace('\0', '字'));
        assertEquals(100, content.length());
        content.setText("发广告");
        page.findViewById(R.id.text_determine).performClick();
        // The page finishes once the report succeeds; the loop waits up to 15 rounds for that.
        for (int i = 0; i < 15 && !page.isFinishing(); i++) {
            run(1);
        }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonArray reports = devGet("/__dev/pp/reports").getAsJsonArray("data");
        // The backend appends reports, so the last entry is the one just sent.
        JsonObject last = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals(10002, last.get("user_id").getAsLong());
        assertEquals(UserUtils.getUserId(), last.get("from").getAsLong());
        assertEquals("涉嫌欺诈", last.get("type").getAsString());
        assertEquals("发广告", last.get("text").getAsString());
        // One image was picked, and one image was stored with the report.
        assertEquals(1, last.getAsJsonArray("imgs").size());
    }

    @Test
    public void textAndPictureGreetingsAreSavedAndReadBack() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652306");
        Activity hello = Robolectric.buildActivity(MySayHelloActivity.class).setup().get();
        run(2);
        hello.findViewById(R.id.tev_upload_text).performClick();
        // Confirming with an empty field is refused with its own toast before any request is made.
        hello.findViewById(R.id.tev_confirm_text).performClick();
        assertEquals("文字招呼不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) hello.findViewById(R.id.edit_say_hello)).setText("你好，交个朋友吧");
        hello.findViewById(R.id.tev_confirm_text).performClick();
        // A confirm dialog stands between the page and the save; its confirm button sends the
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_confirm).performClick();
        run(3);
        assertEquals("文字招呼设置成功", ShadowToast.getTextOfLatestToast());
        TextView text = hello.findViewById(R.id.tev_text);
        for (int i = 0; i < 15 && !"你好，交个朋友吧".contentEquals(text.getText()); i++) {
            run(1); // the page reads the greetings back
        }
        StartApp.save(hello, "pp-say-hello", hello.getWindow().getDecorView());
        assertEquals("你好，交个朋友吧", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        // The text greeting is item 0; the picture greeting added below is read at index 1.
        JsonObject greet = devGet("/pick_star/greet").getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("TEXT", greet.get("greet_type").getAsString());
        assertEquals("你好，交个朋友吧", greet.get("content").getAsString());

        // a picture greeting: the picker hands back a picture, uploaded to the stand-in
        Application app = RuntimeEnvironment.getApplication();
        hello.findViewById(R.id.tev_upload_img).performClick();
        // The picker is started for a result. The test answers that same request with RESULT_OK
        // and a path list under selector_results, the extra the page reads.
        Intent pick = shadowOf(hello).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(app).getPath());
        shadowOf(hello).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        for (int i = 0; i < 15 && !"图片招呼设置成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("图片招呼设置成功", ShadowToast.getTextOfLatestToast());
        JsonArray greets = devGet("/pick_star/greet").getAsJsonObject("data").getAsJsonArray("items");
        JsonObject img = greets.get(1).getAsJsonObject();
        assertEquals("IMG", img.get("greet_type").getAsString());
        // The uploaded file is downloaded from its URL and compared byte for byte with the local
        // PNG, which shows the upload carried the file unchanged.
        try (InputStream in = new URL(img.get("content").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture(app).toPath()), in.readAllBytes());
        }

        // the new-user guide (PPUIManager.openNewUserGuide) counts the greetings; its beauty task meets the beauty
        // SDK's refused licence
        Activity guide = Robolectric.buildActivity(NewUserGuideActivity.class).setup().get();
        TextView callHello = null;
        // Loops until the guide's greeting row exists and its button no longer reads 确定, the text
        // it shows before the greeting count has been applied.
        for (int i = 0; i < 10 && (callHello == null || "确定".contentEquals(callHello.getText())); i++) {
            run(1);
            View row = guide.findViewById(R.id.mGuideCallHello);
            callHello = row == null ? null : row.findViewById(R.id.mTVConfirm);
        }
        StartApp.save(guide, "pp-new-user-guide", guide.getWindow().getDecorView());
        // the greeting task is done with all three greetings (text, picture, voice): two are set
        assertEquals("去设置", callHello.getText().toString());
        // Clears earlier started activities, so the next() below finds the preview that the beauty
        // task opens.
        drain(app);
        guide.findViewById(R.id.mGuideFaceUnity).findViewById(R.id.mTVConfirm).performClick();
        // The beauty SDK refuses its licence and the page shows this toast, yet the preview is
        // still opened.
        assertEquals("请检查License授权！", ShadowToast.getTextOfLatestToast());
        Intent beauty = next(app, PPFaceBeautyPreviewActivity.class);
        assertNotNull("no beauty preview", beauty);
        // The preview is built and run one round to check it opens despite the refused licence.
        Robolectric.buildActivity(PPFaceBeautyPreviewActivity.class, beauty).setup();
        run(1);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void aCompanionsMinePageShowsHisRowsAndOpensTheirPages() throws Exception {
        // Settling rounds run after the login, before the mine page is hosted.
        logInAs("13800000029"); // a seeded companion
        run(2);
        Application app = RuntimeEnvironment.getApplication();
        // PPMineFragment is added to a bare FragmentActivity's content view with commitNow, so its
        // views exist as soon as the transaction returns.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.elvedor.android.fragment.PPMineFragment()).commitNow();
        View mine = host.getWindow().getDecorView();
        com.zhpan.bannerview.BannerViewPager<?> banner = host.findViewById(R.id.banner_mine);
        // Waits for three things: the price text, an ImageView inside the banner, and that image
        // holding a decoded bitmap, so the saved screen shows the loaded banner.
        for (int i = 0; i < 10 && (findText(mine, "200 柠檬/分钟") == null || find(banner, ImageView.class) == null
                || !(find(banner, ImageView.class).getDrawable() instanceof android.graphics.drawable.BitmapDrawable)); i++) {
            run(1);
        }
        StartApp.saveShown(host, "pp-companion-mine");
        // his price (pick_star/price-info), today's income and the companion's rows
        assertNotNull("no price", findText(mine, "200 柠檬/分钟"));
        // The seeded companion has no income yet today, so the income row reads 0.
        assertNotNull(findText(mine, "今日收益0维C"));
        for (String row : new String[]{"今日数据", "每日任务", "我的招呼", "我的彩铃", "立即添加", "立即上传"}) {
            assertNotNull(row, findText(mine, row));
        }
        // 今日数据, 每日任务 and 修改价格 open their pages
        String[][] pages = {{"今日数据", "今日收益 0 维C"}, {"每日任务", "添加一条招呼 未完成"}, {"修改价格", "视频价格 200 柠檬/分钟"}};
        for (String[] page : pages) {
            // Cleared each round, so next() returns the web page this row opens and not an earlier
            // one.
            drain(app);
            StartApp.tap(findText(mine, page[0]));
            Intent web = next(app, com.elvedor.android.activity.CommonWebActivity.class);
            assertNotNull(page[0], web);
            Activity opened = Robolectric.buildActivity(com.elvedor.android.activity.CommonWebActivity.class, web).setup().get();
            run(1);
            // The WebView's last loaded URL is the page the row pointed it at.
            String url = shadowOf(find(opened.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
            // The page is fetched over HTTP and its title must name the row tapped.
            assertTrue(page[0], WebPagesTest.page(url).contains("<title>" + page[0] + "</title>"));
            // the page reads the user through the app's bridge; asked for as that user it shows his state
            assertTrue(page[1], WebPagesTest.page(url + "?access_token=" + UserUtils.getTokenKey()).contains(page[1]));
        }
        // 我的招呼: a greeting of his own added, then the task done
        drain(app);
        StartApp.tap(findText(mine, "我的招呼"));
        Intent open = next(app, MySayHelloActivity.class);
        assertNotNull("no greeting page", open);
        Activity hello = Robolectric.buildActivity(MySayHelloActivity.class, open).setup().get();
        run(2);
        StartApp.saveShown(hello, "pp-companion-say-hello");
        hello.findViewById(R.id.tev_upload_text).performClick();
        ((EditText) hello.findViewById(R.id.edit_say_hello)).setText("在吗，视频聊聊");
        hello.findViewById(R.id.tev_confirm_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_confirm).performClick();
        run(3);
        assertEquals("文字招呼设置成功", ShadowToast.getTextOfLatestToast());
        // The greeting just saved is item 0 of the list, and its content is the typed text.
        assertEquals("在吗，视频聊聊", devGet("/pick_star/greet").getAsJsonObject("data").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("content").getAsString());
        // The daily task page, read with his token, now reports the greeting task as done.
        assertTrue(WebPagesTest.page(com.elvedor.android.PPConstant.dailyTaskUrl + "?access_token=" + UserUtils.getTokenKey())
                .contains("添加一条招呼 已完成"));
        // 我的彩铃 opens his ringtone page
        drain(app);
        StartApp.tap(findText(mine, "我的彩铃"));
        Intent ringtone = next(app, MyRingtoneActivity.class);
        assertNotNull("no ringtone page", ringtone);
        // The ringtone page is built and saved to check it opens from the row.
        StartApp.saveShown(Robolectric.buildActivity(MyRingtoneActivity.class, ringtone).setup().get(), "pp-companion-ringtone");
        // the activities' banner (pick_star/banner): its new-user task opens the guide
        assertEquals(View.VISIBLE, banner.getVisibility());
        drain(app);
        // The first ImageView in the banner is the page tapped, the new-user task.
        StartApp.tap(find(banner, ImageView.class));
        assertNotNull("the banner opened no guide", next(app, NewUserGuideActivity.class));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void aCompanionsVisitorsListTheUsersWhoLookedAndHisHelloReachesTheirMessageTabs() throws Exception {
        logInAs("13800000028"); // a seeded companion
        // The companion's id is kept for the visitors' profile views and for checking who sent the
        // messages.
        long companion = UserUtils.getUserId();
        Application app = RuntimeEnvironment.getApplication();
        String visitor = null;
        long visitorId = 0;
        List<String> tokens = new ArrayList<>();
        // Each phone logs in in turn and builds the companion's profile, which records the visit.
        // The nickname, id and token are kept, so after the loop visitor and visitorId belong to
        // the second phone.
        for (String phone : new String[]{"13987652309", "13900058101"}) { // two ordinary users look at his profile
            logInAs(phone);
            visitor = devGet("/pick_star/info").getAsJsonObject("data").get("nickname").getAsString();
            visitorId = UserUtils.getUserId();
            tokens.add(UserUtils.getTokenKey());
            ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(companion));
            Robolectric.buildActivity(PersonInfoActivity.class,
                    new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup();
            run(3);
        }
        // Back to the companion to read his visitors.
        logInAs("13800000028");
        Activity visitors = Robolectric.buildActivity(VisitorListActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 10 && list == null; i++) {
            run(1);
            RecyclerView rv = visitors.findViewById(R.id.mRVAnchor);
            // More than one row is needed, one for each of the two visitors.
            list = rv != null && rv.getChildCount() > 1 ? rv : null;
        }
        StartApp.saveShown(visitors, "pp-companion-visitors");
        assertNotNull("no visitors listed", list);
        assertNotNull(visitor + " not listed", findText(list, visitor));
        // the companion's row action says hello to each (his side's icon); the stand-in keeps it
        list.getChildAt(0).findViewById(R.id.img_anchor_action).performClick();
        list.getChildAt(1).findViewById(R.id.img_anchor_action).performClick();
        run(2);
        // The backend's first visitor row must be the last visitor, so the list is expected newest
        // first; say_hello marks that he greeted that visitor.
        JsonObject row = devGet("/pick_star/visitor-list?page=1&size=20").getAsJsonObject("data").getAsJsonArray("list")
                .get(0).getAsJsonObject();
        assertEquals(visitorId, row.get("user_id").getAsLong());
        assertTrue(row.get("say_hello").getAsBoolean());
        // his greeting (he set none: the default) reaches each as a message from him, unread
        for (String token : tokens) {
            // Each visitor's own token reads their conversations; the newest must come from the
            // companion, be unread once and carry the default greeting.
            JsonObject chat = ImChatTest.Other.as(token).conversations().get(0).getAsJsonObject();
            assertEquals(String.valueOf(companion), chat.get("sender_id").getAsString());
            assertEquals(1, chat.get("unread").getAsInt());
            assertTrue(chat.get("content").getAsString().contains("你好，很高兴认识你"));
        }
        // the last visitor's message tab shows it with its unread count
        logInAs("13900058101");
        com.welnotix.android.activity.MainActivity main = ImChatTest.startMain(app);
        // Waits until the app's local store holds the conversation with the companion, so the
        // message tab has something to list.
        ImChatTest.waitUntil(() -> com.welnotix.android.framework.storage.abatis.AppDataManager.getInstance(app)
                .queryConversation(UserUtils.getUserId(), companion) != null);
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(2).view.performClick();
        ImChatTest.idle();
        TextView hello = ImChatTest.findText(main.getWindow().getDecorView(), "你好，很高兴认识你");
        StartApp.save(main, "pp-hello-message-tab", main.getWindow().getDecorView());
        assertNotNull("no greeting in the message tab", hello);
        // The unread count 1 is drawn in the same parent view as the greeting text.
        assertNotNull(ImChatTest.findText((View) hello.getParent(), "1"));
        ImChatTest.tearDownMain();
    }

    @Test
    public void aProfileOpenedListsItsVisitor() throws Exception {
        logInAs("13987652307");
        // The visited user's id is read while logged in as that user, before switching to the
        // visitor.
        long visited = devGet("/pick_star/info").getAsJsonObject("data").get("id").getAsLong();
        logInAs("13987652308");
        String visitor = devGet("/pick_star/info").getAsJsonObject("data").get("nickname").getAsString();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(visited));
        Application app = RuntimeEnvironment.getApplication();
        // Building the profile as the second user records the visit; the activity is not kept.
        Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup();
        run(3);
        logInAs("13987652307");
        Activity visitors = Robolectric.buildActivity(VisitorListActivity.class).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 10 && list == null; i++) {
            run(1);
            layout(visitors);
            RecyclerView rv = visitors.findViewById(R.id.mRVAnchor);
            // The list only counts once a row is laid out.
            list = rv != null && rv.getChildCount() > 0 ? rv : null;
        }
        StartApp.save(visitors, "pp-visitors", visitors.getWindow().getDecorView());
        assertNotNull("no visitors listed", list);
        assertNotNull(visitor + " not listed", findText(list, visitor));
    }

    @Test
    public void photoMoodPostShowsInTheUsersDynamics() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652309");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as PublishDynamicPopView's 发照片 opens it
        Intent intent = new Intent(app, UploadMoodActivity.class).putExtra("MOOD_TYPE", 1).putExtra("PUBLISH_TYPE", 1);
        Activity mood = Robolectric.buildActivity(UploadMoodActivity.class, intent).setup().get();
        run(1);
        // Publishing with no picture is refused before any upload.
        mood.findViewById(R.id.tev_confirm).performClick();
        assertEquals("请选择您要发布的图片", ShadowToast.getTextOfLatestToast());
        GridView grid = mood.findViewById(R.id.album_grid_view);
        layout(mood);
        // The add cell is the grid's last child.
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the "+" cell opens the picture picker
        run(1);
        LocalMedia media = new LocalMedia();
        // The picked file is handed over as its compressed path.
        media.setCompressPath(picture(app).getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        PictureSelectionConfig.listener.onResult(picked);
        ((EditText) mood.findViewById(R.id.edit_content)).setText("今天天气不错");
        mood.findViewById(R.id.tev_confirm).performClick();
        // The page finishes after a successful post; the loop waits up to 15 rounds for that.
        for (int i = 0; i < 15 && !mood.isFinishing(); i++) {
            run(1);
        }
        assertEquals("动态发布成功", ShadowToast.getTextOfLatestToast());
        JsonArray items = devGet("/dynamic/page?look_user_id=" + UserUtils.getUserId() + "&page_num=1&page_size=10&type=ALL")
                .getAsJsonObject("data").getAsJsonArray("items");
        // Exactly one item, because this user posted only this mood.
        assertEquals(1, items.size());
        JsonObject post = items.get(0).getAsJsonObject();
        assertEquals("今天天气不错", post.get("text").getAsString());
        String url = post.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        // The first file's URL serves the same bytes as the local picture, so the photo went up
        // unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture(app).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void pagingToAPosterShowsThePostersPhotoMoodsWithAgeAndLevel() throws Exception {
        logInAs("13900035102");
        long poster = UserUtils.getUserId();
        // the poster's birthday and two photo moods, sent as the app sends them
        PPAPIService api = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService.class);
        PersonInfoData birthday = new PersonInfoData();
        birthday.setBirthday("2000-01-01");
        api.updateUser(birthday).enqueue(null);
        // Two moods, 心情1 and 心情2, each with one photo URL; run(1) after each lets them reach the
        // backend in order.
        for (int i = 1; i <= 2; i++) {
            PPDynamicFile photo = new PPDynamicFile();
            photo.setUrl("https://img.example/img/mood-" + i + ".png");
            photo.setType(0);
            PPDynamicRequest mood = new PPDynamicRequest();
            mood.setText("心情" + i);
            mood.setFiles(new ArrayList<>(List.of(photo)));
            api.pushDynamic(mood).enqueue(null);
            run(1);
        }
        // another user opens a PP page from a list of two users (as the PP lists open it), looks at its 动态,
        // then pages on to the poster with the next arrow
        logInAs("13900035103");
        // A two-entry id list: the page opens on 10001 first, and the next arrow moves it to the
        // poster.
        ArrayList<String> ids = new ArrayList<>(List.of("10001", String.valueOf(poster)));
        Activity page = Robolectric.buildActivity(PersonInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup().get();
        run(3);
        TabLayout tabs = page.findViewById(R.id.mTabLayout);
        // The moods tab is chosen before paging, so the test shows what that tab holds after the
        // move to the poster.
        tabs.getTabAt(1).view.performClick();
        run(2);
        page.findViewById(R.id.mIVNext).performClick();
        RecyclerView moods = page.findViewById(R.id.mRVDynamic);
        // Waits until the poster's first mood shows after the page change.
        for (int i = 0; i < 10 && findText(moods, "心情1") == null; i++) {
            run(1);
            layout(page);
        }
        StartApp.save(page, "pp-poster-moods", page.getWindow().getDecorView());
        // The tab label counts the poster's two moods.
        assertEquals("动态(2)", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.mTVName)).getText().toString());
        assertNotNull(findText(moods, "心情2"));
        assertNotNull(findText(moods, "心情1"));
        // No shown TextView may contain the text null, which would appear if a missing field were
        // rendered as text.
        for (TextView text : findAll(moods, TextView.class)) {
            assertTrue(text.getText().toString(), !text.isShown() || !text.getText().toString().contains("null"));
        }
        // the moods carry the poster's age and level (the rows' poster header reads them)
        JsonObject info = devGet("/pick_star/info?user_id=" + poster).getAsJsonObject("data");
        // Each of the poster's moods carries the same age and level as the poster's own info.
        for (com.google.gson.JsonElement item : devGet("/dynamic/page?look_user_id=" + poster + "&page_num=1&page_size=10&type=DEFAULT")
                .getAsJsonObject("data").getAsJsonArray("items")) {
            assertEquals(info.get("age"), item.getAsJsonObject().get("age"));
            assertEquals(info.get("level"), item.getAsJsonObject().get("level"));
        }
        // The age must be positive, following from the birthday set above.
        assertTrue(info.get("age").getAsInt() > 0);
    }

    @Test
    public void authPhotoLandsPendingInTheStandIn() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652310");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity auth = Robolectric.buildActivity(PPAuthActivity.class).setup().get();
        run(1);
        // Tapping the real-person entry shows the guide before the camera.
        StartApp.tap(StartApp.findText(auth.getWindow().getDecorView(), "真人认证"));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.ll_guide).getVisibility());
        StartApp.tap(StartApp.findText(auth.getWindow().getDecorView(), "开始拍摄")); // the camera, then its cropped photo
        run(1);
        LocalMedia media = new LocalMedia();
        // The camera's result is handed over as a cropped-image path.
        media.setCutPath(picture(app).getPath());
        List<LocalMedia> taken = new ArrayList<>();
        taken.add(media);
        // The result listener is called directly, the way the camera flow delivers a cropped
        // photo.
        PictureSelectionConfig.listener.onResult(taken);
        for (int i = 0; i < 15 && !"真人认证成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("真人认证成功", ShadowToast.getTextOfLatestToast());
        // The backend's pending area holds the uploaded picture, downloaded and compared byte for
        // byte below.
        String pending = devGet("/__dev/pp/pending").getAsJsonObject("data").get("auth_pic").getAsString();
        try (InputStream in = new URL(pending).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture(app).toPath()), in.readAllBytes());
        }
        // The photo only waits for review, so the user is not yet marked as a real person.
        assertEquals(false, devGet("/pick_star/info?user_id=" + UserUtils.getUserId())
                .getAsJsonObject("data").get("real_people_auth").getAsBoolean());
    }

    @Test
    public void ringtoneVideoLandsPendingReview() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652311");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // as PPUIManager.openMyRingtone opens it, with the user's profile
        Intent intent = new Intent(app, MyRingtoneActivity.class).putExtra("data", new PersonInfoData());
        Activity ringtone = Robolectric.buildActivity(MyRingtoneActivity.class, intent).setup().get();
        run(1);
        ringtone.findViewById(R.id.mTVShooting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_confirm).performClick(); // 开始上传: the video picker
        run(1);
        // The file's bytes are arbitrary text; the test only compares them with what the backend
        // serves back.
        File video = new File(app.getCacheDir(), "ringtone.mp4");
        Files.write(video.toPath(), "a short video".getBytes(StandardCharsets.UTF_8));
        LocalMedia media = new LocalMedia();
        media.setRealPath(video.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        PictureSelectionConfig.listener.onResult(picked);
        for (int i = 0; i < 15 && !"彩铃上传成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("彩铃上传成功", ShadowToast.getTextOfLatestToast());
        // After upload the page shows the ringtone as under review.
        assertEquals("审核中", ((TextView) ringtone.findViewById(R.id.mTVReview)).getText().toString());
        // audit_in_crbt holds the URL of the video awaiting review.
        String pending = devGet("/pick_star/info?user_id=" + UserUtils.getUserId()).getAsJsonObject("data")
                .get("audit_in_crbt").getAsString();
        try (InputStream in = new URL(pending).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void followFromAProfileShowsInTheFriendList() throws Exception {
        logInAs("13987652312");
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> ids = new ArrayList<>();
        ids.add("10001");
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup().get();
        run(3);
        profile.findViewById(R.id.img_more).performClick();
        // Follow is an entry of the profile's more menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_follow).performClick();
        run(2);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        Activity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        run(2);
        TabLayout tabs = friends.findViewById(R.id.mTabFriends);
        // Tab 2 lists follows and tab 3 lists fans; the tabs read their counts from the backend.
        tabs.getTabAt(2).select(); // 关注
        run(2);
        StartApp.save(friends, "pp-friends", friends.getWindow().getDecorView());
        // the four tabs count the stand-in's follows: 关注 holds the user followed
        assertEquals("关注 1", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.mTVTab)).getText().toString());
        assertEquals("粉丝 0", ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.mTVTab)).getText().toString());
        JsonArray follows = devGet("/follow/list?type=follows&page=1&size=20").getAsJsonObject("data").getAsJsonArray("items");
        // The followed user 10001 is first in the backend's follow list.
        assertEquals(10001, follows.get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void testScreenOpensAProfileById() throws Exception {
        logInAs("13987652313");
        Application app = RuntimeEnvironment.getApplication();
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        run(1);
        // an id that is not a number gets the app's message, and the screen stays
        ((EditText) test.findViewById(R.id.edit_id)).setText("abc");
        // abc is not a number, so the screen shows its message and opens no profile.
        test.findViewById(R.id.tev_person_info).performClick();
        assertEquals("请输入邀请人ID", ShadowToast.getTextOfLatestToast());
        ((EditText) test.findViewById(R.id.edit_id)).setText("10002");
        test.findViewById(R.id.tev_person_info).performClick();
        Intent open = next(app, PersonInfoActivity.class);
        assertNotNull("no profile opened", open);
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        run(3);
        // User 10002 opens, titled with the backend's nickname for that id.
        assertEquals("用户0002", ((TextView) profile.findViewById(R.id.tev_title)).getText().toString());
    }

    @Test
    public void photoUploadLandsInTheStandInAndShowsInMyPhotos() throws Exception {
        // happy-dns asks the system's resolver (net.dns1): this machine
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652303");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Unlike the profile, this page takes the user id as a single long.
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("EXTRA_USER_ID", UserUtils.getUserId());
        Activity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        run(2);
        // Edit mode shows the add tile at the grid's end.
        photos.findViewById(R.id.tev_edit).performClick();
        run(1);
        GridView grid = photos.findViewById(R.id.album_grid_view);
        layout(photos);
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the add tile
        run(1);
        // 相册 (the second source) opens the picker, which hands back the picked file
        ListView sources = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The second row, at position 1 with id 1, is the album source.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        // The album source must open the app's ImageSelectorActivity.
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File picture = picture(app);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Answers the picker's request with one path under selector_results.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        // The dialog that follows asks for confirmation before uploading.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure_btn).performClick(); // 上传
        for (int i = 0; i < 15 && !"上传成功1张".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("上传成功1张", ShadowToast.getTextOfLatestToast());
        // The grid counts the photo and the add tile, so 2 means one photo arrived.
        for (int i = 0; i < 10 && grid.getAdapter().getCount() < 2; i++) { // the photo, then the add tile
            run(1);
        }
        assertEquals(2, grid.getAdapter().getCount());
        StartApp.save(photos, "pp-photos", photos.getWindow().getDecorView());

        // The backend lists one photo for the user, and its URL serves the picked file's bytes.
        JsonArray items = devGet("/photo/page?user_id=" + UserUtils.getUserId() + "&page_num=1&page_size=50")
                .getAsJsonObject("data").getAsJsonArray("items");
        assertEquals(1, items.size());
        String url = items.get(0).getAsJsonObject().get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // out of edit mode a tap on the photo shows it full screen
        photos.findViewById(R.id.tev_save).performClick();
        drain(app);
        // getView(0, null, grid) builds a fresh view for position 0, with the click handling the
        // adapter sets for the current mode.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent gallery = next(app, PPGalleryActivity.class);
        assertNotNull("no gallery", gallery);
        Robolectric.buildActivity(PPGalleryActivity.class, gallery).setup();
        run(1);
        // and deleted again: the photo's delete mark in edit mode
        photos.findViewById(R.id.tev_edit).performClick();
        // In edit mode the fresh view for position 0 carries the delete mark for that photo.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_delete).performClick();
        run(2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deletion the backend lists no photos for the user.
        assertEquals(0, devGet("/photo/page?user_id=" + UserUtils.getUserId() + "&page_num=1&page_size=50")
                .getAsJsonObject("data").getAsJsonArray("items").size());
    }

    @Test
    public void aPrivatePhotoAsksToBeBoughtAndTooFewCoinsOpenThePayDialog() throws Exception {
        logInAs("13987652314");
        Application app = RuntimeEnvironment.getApplication();
        // Opens another user's photos, 10001, whose photos include a private one.
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("EXTRA_USER_ID", 10001L);
        Activity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        GridView grid = photos.findViewById(R.id.album_grid_view);
        // Waits until both photos are in the adapter.
        for (int i = 0; i < 10 && grid.getAdapter().getCount() < 2; i++) {
            run(1);
        }
        // the stand-in's user 10001 has a photo and a private one: the private one is locked
        View locked = grid.getAdapter().getView(1, null, grid);
        // The private photo at position 1 carries the lock tag; the ordinary one at 0 does not.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.image_lock_tag).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_lock_tag).getVisibility());
        locked.performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // This user has too few coins, so buying shows the toast and opens the pay dialog, which
        // is then the latest dialog.
        pay.findViewById(R.id.text_get).performClick();
        run(2);
        assertEquals("柠檬不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue("no pay dialog", ShadowDialog.getLatestDialog() instanceof PPUnifyPayDialog);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void aCompanionsVideoFromHisPanelShowsInTheVideoPages() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13800000029"); // a seeded companion: his panel's 上传视频 opens the upload page
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel dialog is constructed directly on a plain Activity and shown there.
        com.elvedor.android.dialog.MainControlPanelDialog panel = new com.elvedor.android.dialog.MainControlPanelDialog(host);
        panel.show();
        run(1);
        // The screen is saved with the panel dialog shown over it.
        StartApp.saveShown(host, "pp-companion-panel", panel);
        drain(app);
        StartApp.tap(findText(panel.getWindow().getDecorView(), "上传视频"));
        Intent intent = next(app, NewUploadMoodActivity.class);
        // The upload page is told by upload_type that it is posting a video.
        assertEquals("upload_video", intent.getStringExtra("upload_type"));
        Activity post = Robolectric.buildActivity(NewUploadMoodActivity.class, intent).setup().get();
        run(1);
        StartApp.saveShown(post, "pp-companion-video-upload");
        post.findViewById(R.id.tev_confirm).performClick();
        // Confirming before a video is chosen is refused with a toast.
        assertEquals("请先选择视频上传", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.fl_media).performClick(); // the video picker
        run(1);
        // A small text file named .mp4 serves as the picked video.
        File video = new File(app.getCacheDir(), "mood.mp4");
        Files.write(video.toPath(), "a mood video".getBytes(StandardCharsets.UTF_8));
        LocalMedia media = new LocalMedia();
        media.setRealPath(video.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        PictureSelectionConfig.listener.onResult(picked);
        post.findViewById(R.id.tev_confirm).performClick();
        // The page finishes after a successful upload; the loop waits up to 15 rounds for that.
        for (int i = 0; i < 15 && !post.isFinishing(); i++) {
            run(1);
        }
        assertEquals("已成功上传，请关注系统消息，查看审核结果", ShadowToast.getTextOfLatestToast());
        long me = UserUtils.getUserId();
        // type=1 makes the photo endpoint list videos; one video means the post landed.
        JsonArray videos = devGet("/photo/page?user_id=" + me + "&type=1&page_num=1&page_size=50")
                .getAsJsonObject("data").getAsJsonArray("items");
        assertEquals(1, videos.size());

        // the video pages (VideoDetailActivity, as the profile's 小视频 list opens it) page through the user's videos
        Intent detail = new Intent(app, VideoDetailActivity.class).putExtra("EXTRA_VIDEO_POSITION", 0)
                .putExtra("EXTRA_VIDEO_USER_ID", me);
        Activity pages = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        androidx.viewpager2.widget.ViewPager2 pager = null;
        // Waits until the ViewPager2 exists and its adapter holds items.
        for (int i = 0; i < 10 && (pager == null || pager.getAdapter() == null || pager.getAdapter().getItemCount() == 0); i++) {
            run(1);
            pager = pages.findViewById(R.id.viewPager2);
        }
        // One page for the one video.
        assertEquals(1, pager.getAdapter().getItemCount());
    }

    @Test
    public void aVideoSetAsThePhotoWallOpensFromTheProfilesBanner() throws Exception {
        logInAs("13900140011");
        long me = UserUtils.getUserId();
        // A video (type=1) is added straight through the backend as this user.
        StartApp.call("POST", "/photo/add", UserUtils.getTokenKey(), "url=https://img.example/img/wall.mp4&format=mp4&type=1");
        Application app = RuntimeEnvironment.getApplication();
        Activity page = openProfile(app, me);
        // 小视频: a long press on the own video, then 设置背景墙 puts it first on the profile's banner
        ((TabLayout) page.findViewById(R.id.mTabLayout)).getTabAt(2).view.performClick();
        RecyclerView videos = null;
        for (int i = 0; i < 10 && (videos == null || videos.getChildCount() == 0); i++) {
            run(1);
            layout(page);
            videos = page.findViewById(R.id.mRVVideo);
        }
        // A long press on the first video opens the menu holding the background-wall entry.
        videos.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTVBackground).performClick();
        run(2);
        assertEquals("设置背景墙成功", ShadowToast.getTextOfLatestToast());
        // a tap on the banner's first page opens the video
        drain(app);
        layout(page);
        // ViewPager2 hosts its pages in a RecyclerView that is its first child, so the banner's
        // first page is that RecyclerView's holder at position 0.
        RecyclerView pages = (RecyclerView) find(page.findViewById(R.id.mPicBanner), androidx.viewpager2.widget.ViewPager2.class).getChildAt(0);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = next(app, VideoDetailActivity.class);
        assertNotNull("the banner's video did not open", open);
        // The video page opens with the wall video as the first entry of EXTRA_VIDEO_DATA.
        assertEquals("https://img.example/img/wall.mp4", open.getStringArrayListExtra("EXTRA_VIDEO_DATA").get(0));
    }

    /** A profile page that the system recreates (a turn) shows the same user (kept as PersonalAdapter's pages keep it: a plain activity holds it here) */
    @Test
    public void aRecreatedProfilePageShowsTheSameUser() throws Exception {
        logInAs("13900140093");
        // The other user's id and nickname are read before switching to the viewer.
        long other = UserUtils.getUserId();
        String name = devGet("/pick_star/info").getAsJsonObject("data").get("nickname").getAsString();
        logInAs("13900140094");
        ActivityController<androidx.fragment.app.FragmentActivity> host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.elvedor.android.fragment.PPPersonalInfoFragment.Companion.newInstance(other, 0)).commitNow();
        run(2);
        // recreate builds a new activity, so host.get() returns the new one and the title is
        // looked up after it.
        host.recreate();
        TextView title = host.get().findViewById(R.id.tev_title);
        for (int i = 0; i < 10 && !name.contentEquals(title.getText()); i++) {
            run(1);
        }
        assertEquals(name, title.getText().toString());
    }

    @Test
    public void theVideoPagesLeftWhileTheyOpenStopPollingForTheirPage() throws Exception {
        logInAs("13900140031");
        StartApp.call("POST", "/photo/add", UserUtils.getTokenKey(), "url=https://img.example/img/own.mp4&format=mp4&type=1");
        Application app = RuntimeEnvironment.getApplication();
        // The user's own profile, so the video added above appears in 小视频.
        Activity page = openProfile(app, UserUtils.getUserId());
        // a tap on the own video in 小视频 opens the video pages; back before they have shown
        ((TabLayout) page.findViewById(R.id.mTabLayout)).getTabAt(2).view.performClick();
        RecyclerView list = null;
        for (int i = 0; i < 10 && (list == null || list.getChildCount() == 0); i++) {
            run(1);
            layout(page);
            list = page.findViewById(R.id.mRVVideo);
        }
        // Tapping the first video starts the video pages.
        list.getChildAt(0).performClick();
        // The controller stops at resume, short of setup()'s visible step, so the window is never
        // shown, like a user who leaves before the pages appear.
        ActivityController<VideoDetailActivity> pages = Robolectric.buildActivity(VideoDetailActivity.class,
                next(app, VideoDetailActivity.class)).create().start().postCreate(null).resume();
        // The first fragment is the video fragment, whose handler is checked after the screen
        // goes.
        PPVideoFragment videos = (PPVideoFragment) pages.get().getSupportFragmentManager().getFragments().get(0);
        // Waits until the fragment has its videos, the point at which it begins waiting for its
        // page.
        for (int i = 0; i < 10 && videos.getVideoData() == null; i++) { // the videos come: the pages wait for their page
            run(1);
        }
        pages.pause().stop().destroy();
        run(1);
        // After destroy and one round, message 0 must no longer be queued on the fragment's
        // handler.
        assertFalse("the left pages still poll for their page", videos.getMHandler().hasMessages(0));
    }

    /** Another user's video pages (as his profile's 小视频 opens them) keep his videos when recreated, as on a turn */
    @Test
    public void theVideoPagesKeepTheirUsersVideosWhenRecreated() throws Exception {
        logInAs("13900140091");
        long owner = UserUtils.getUserId();
        StartApp.call("POST", "/photo/add", UserUtils.getTokenKey(), "url=https://img.example/img/his.mp4&format=mp4&type=1");
        logInAs("13900140092");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("EXTRA_VIDEO_POSITION", 0).putExtra("EXTRA_VIDEO_USER_ID", owner);
        // Another user's video pages, set up and given two rounds before the recreate.
        ActivityController<VideoDetailActivity> pages = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup();
        run(2);
        // After recreate, pages.get() and its fragment manager belong to the new activity.
        pages.recreate();
        PPVideoFragment videos = (PPVideoFragment) pages.get().getSupportFragmentManager().getFragments().get(0);
        // Stops early if the recreated screen finishes, so the assertion below reports that case.
        for (int i = 0; i < 10 && videos.getVideoData() == null && !pages.get().isFinishing(); i++) {
            run(1);
        }
        assertFalse("the recreated video pages closed", pages.get().isFinishing());
        assertEquals("https://img.example/img/his.mp4", videos.getVideoData().get(0).getUrl());
        // Taken down at the end so the screen does not stay running.
        pages.pause().stop().destroy();
    }

    @Test
    public void interestTagsAreSaved() throws Exception {
        logInAs("13987652316");
        Activity interest = Robolectric.buildActivity(PPInterestActivity.class).setup().get();
        run(1);
        layout(interest);
        RecyclerView sports = interest.findViewById(R.id.mRVExercise);
        // The first sports cell reads 跑步; clicking it selects that tag.
        assertNotNull(findText(sports.getChildAt(0), "跑步"));
        sports.getChildAt(0).performClick();
        interest.findViewById(R.id.tev_save).performClick();
        run(2);
        assertEquals("兴趣爱好修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = devGet("/pick_star/info").getAsJsonObject("data").getAsJsonObject("interest");
        // The backend stores tags under the category name, here 运动 holding 跑步.
        assertEquals("跑步", saved.getAsJsonArray("运动").get(0).getAsString());
    }

    @Test
    public void receivingCallsShowsTheFloatOutsideItsBlocklist() throws Exception {
        logInAs("13800000001"); // the stand-in's first user has passed the real-person review
        // The overlay permission is granted, so the float can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        Activity guide = Robolectric.buildActivity(NewUserGuideActivity.class).setup().get();
        run(3);
        guide.findViewById(R.id.mGuideReceivingOrders).findViewById(R.id.mTVConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_confirm).performClick(); // 一键开启接单
        // The float is looked up by its tag, OVERALL.
        for (int i = 0; i < 10 && !EasyFloat.isShow("OVERALL"); i++) {
            run(1);
        }
        assertTrue("no float", EasyFloat.isShow("OVERALL"));
        // Enabling receiving also sets receiving_orders on the backend.
        assertTrue(devGet("/pick_star/info").getAsJsonObject("data").get("receiving_orders").getAsBoolean());
        // the float hides over the screens of its blocklist (SelectSexActivity ...) and shows again elsewhere
        org.robolectric.android.controller.ActivityController<SelectSexActivity> blocked =
                Robolectric.buildActivity(SelectSexActivity.class).setup();
        run(1);
        // While a blocklisted screen is up, the float is hidden.
        assertTrue("float shown over SelectSexActivity", !EasyFloat.isShow("OVERALL"));
        // The blocked screen is destroyed before the next one opens, so only the search screen
        // decides whether the float shows.
        blocked.pause().stop().destroy();
        Robolectric.buildActivity(PPSearchActivity.class).setup();
        run(1);
        assertTrue("float hidden over PPSearchActivity", EasyFloat.isShow("OVERALL"));
        // PPFloatManager is a singleton object, and the float is dismissed through it before the
        // test ends.
        PPFloatManager.INSTANCE.dismissOverallFloat();
    }

    @Test
    public void voiceGreetingIsSavedAndReadBack() throws Exception {
        ShadowSystemProperties.override("net.dns1", System.getProperty("pp.qiniu.dns"));
        logInAs("13987652317");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MySayHelloActivity hello = Robolectric.buildActivity(MySayHelloActivity.class).setup().get();
        run(2);
        // The no-voice label shows before any recording.
        assertEquals(View.VISIBLE, hello.findViewById(R.id.tev_no_voice).getVisibility());
        hello.findViewById(R.id.tev_upload_voice).performClick();
        // held for three seconds: the recorder writes what the microphone took to its file
        View record = hello.findViewById(R.id.tev_record);
        // The down and up events are 3000 ms apart, and the looper clock is advanced by three
        // seconds between them, so the page measures a three-second recording.
        long down = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = "a three second voice".getBytes(StandardCharsets.UTF_8);
        // Known bytes are written to the page's temporary audio path, and the upload is later
        // compared against them.
        Files.write(new File(hello.getMTempAudioPath().getPath()).toPath(), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.tev_confirm).performClick(); // 使用这段语音
        for (int i = 0; i < 15 && !"语音招呼设置成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("语音招呼设置成功", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 15 && hello.findViewById(R.id.ll_audio).getVisibility() != View.VISIBLE; i++) {
            run(1); // the page reads the greetings back
        }
        StartApp.save(hello, "pp-say-hello-voice", hello.getWindow().getDecorView());
        assertEquals(View.VISIBLE, hello.findViewById(R.id.ll_audio).getVisibility());
        // The three seconds show as 3 '' on the page and as audio_time 3 on the backend.
        assertEquals("3 ''", ((TextView) hello.findViewById(R.id.tev_audio)).getText().toString());
        JsonObject greet = devGet("/pick_star/greet").getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("AUDIO", greet.get("greet_type").getAsString());
        assertEquals(3, greet.get("audio_time").getAsInt());
        try (InputStream in = new URL(greet.get("content").getAsString()).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    @Test
    public void unansweredConversationsAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImChatTest.Other asker = ImChatTest.Other.logIn("13987652318");
        ImChatTest.Other answered = ImChatTest.Other.logIn("13987652319");
        logInAs("13987652320");
        long me = UserUtils.getUserId();
        // The asker writes to the app user. The other user also writes, and the app user then
        // replies to that one only.
        asker.send(me, "在吗？");
        answered.send(me, "你好");
        // Other.as with the app user's token sends as the app user; the id and name of this client
        // are filled in by hand.
        ImChatTest.Other self = ImChatTest.Other.as(UserUtils.getTokenKey());
        self.id = me;
        self.name = "me";
        self.send(answered.id, "你好呀");
        ImChatTest.connectIm(app);
        // the operators' setting: a conversation counts as unanswered at once (the app's default is 30 minutes)
        JsonObject android;
        // The current android config is fetched, changed, published with putConfig, and watched,
        // so the app reads the new value; the loop waits until the cache holds it.
        try (InputStream in = new URL("https://flint.backend.example/meme/android").openStream()) {
            android = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        android.addProperty("unanswered_conversation_check_time", "0");
        StartApp.putConfig("meme/android", android.toString());
        FlintManager.watchConfig("android", ObjectCacheID.PROPERTIES_ANDROID);
        for (int i = 0; i < 10 && Cache.getProperties().get("unanswered_conversation_check_time") == null; i++) {
            run(1);
        }

        Activity unanswered = Robolectric.buildActivity(ConversationUnansweredListActivity.class).setup().get();
        ListView list = null;
        // Waits until the list exists and its adapter holds rows.
        for (int i = 0; i < 15 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            run(1);
            list = find(unanswered.getWindow().getDecorView(), ListView.class);
        }
        StartApp.save(unanswered, "pp-unanswered", unanswered.getWindow().getDecorView());
        // the asker waits for an answer; the conversation answered is not listed
        assertEquals(1, list.getAdapter().getCount());
        UIConversation item = (UIConversation) list.getAdapter().getItem(0);
        assertEquals(String.valueOf(asker.id), item.getConversationTargetId());
        assertEquals("在吗？", item.getConversationContent().toString());
        // the row drawn by the app's private conversation provider: the asker's name and last message
        String row = ImChatTest.textsOf(list);
        // The row shows the asker's name cut by StringUtils.truncate to 8, as the provider draws
        // it.
        assertTrue(row, row.contains(com.welnotix.android.sdk.lib.util.StringUtils.truncate(asker.name, 8)) && row.contains("在吗？"));
    }

    /** The home conversation list's filter (ConversationListHelper.homeListFilter) takes the conversations the operators hide (pp_im_list_filter) off the list shown */
    @Test
    public void theHomeConversationFilterTakesHiddenConversationsOffTheList() throws Exception {
        // The same config flow as above, now adding pp_im_list_filter holding 10002.
        JsonObject android;
        try (InputStream in = new URL("https://flint.backend.example/meme/android").openStream()) {
            android = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray hidden = new JsonArray();
        hidden.add("10002");
        android.add("pp_im_list_filter", hidden);
        StartApp.putConfig("meme/android", android.toString());
        FlintManager.watchConfig("android", ObjectCacheID.PROPERTIES_ANDROID);
        for (int i = 0; i < 10 && Cache.getProperties().get("pp_im_list_filter") == null; i++) {
            run(1);
        }
        Application app = RuntimeEnvironment.getApplication();
        com.welnotix.android.activity.im.adapter.MemeConversationListAdapter shown =
                new com.welnotix.android.activity.im.adapter.MemeConversationListAdapter(app);
        List<UIConversation> list = new ArrayList<>();
        // Two private conversations go into both the adapter and the list given to the filter.
        for (String target : new String[]{"10001", "10002"}) {
            UIConversation item = new UIConversation();
            item.setConversationType(io.rong.imlib.model.Conversation.ConversationType.PRIVATE);
            item.setConversationTargetId(target);
            shown.add(item);
            list.add(item);
        }
        // The filter reads the list and removes the hidden target from the adapter.
        new com.elvedor.android.helper.ConversationListHelper(shown).homeListFilter(list, app);
        // Waits while the adapter still holds both conversations.
        for (int i = 0; i < 10 && shown.getCount() == 2; i++) {
            run(1);
        }
        assertEquals(1, shown.getCount());
        // Only 10001 remains, since 10002 is hidden.
        assertEquals("10001", shown.getItem(0).getConversationTargetId());
    }

    @Test
    public void evaluatePageAndSystemSettingsOpenAsThePPPagesOpenThem() throws Exception {
        logInAs("13987652321");
        Application app = RuntimeEnvironment.getApplication();
        // PPUIManager.openEvaluate: the evaluation page comes from the stand-in and its bridge answers the user
        androidx.fragment.app.FragmentActivity from = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // The evaluation page is opened from a bare FragmentActivity.
        PPUIManager.INSTANCE.openEvaluate(from);
        Activity evaluate = Robolectric.buildActivity(EvaluateActivity.class, next(app, EvaluateActivity.class)).setup().get();
        run(1);
        android.webkit.WebView web = WebPagesTest.webView(evaluate);
        assertEquals("https://h5.partner.example/app/live/evaluate", shadowOf(web).getLastLoadedUrl());
        assertTrue(WebPagesTest.page(shadowOf(web).getLastLoadedUrl()).contains("<title>测评</title>"));
        // dsCall calls the page's getUserInfo bridge method; the answer's data._id must be the
        // logged-in user's id.
        assertEquals(UserUtils.getUserId(), new org.json.JSONObject(WebPagesTest.dsCall(web, "getUserInfo", null))
                .getJSONObject("data").getLong("_id"));

        // PPUIManager.openSystemSettings (the chat list's notice card): the overlay row leads to the system's page
        PPUIManager.INSTANCE.openSystemSettings(from);
        Activity settings = Robolectric.buildActivity(SystemSettingActivity.class, next(app, SystemSettingActivity.class)).setup().get();
        run(1);
        // The overlay row's control reads 快速设置 before it is tapped.
        TextView overlay = settings.findViewById(R.id.mItemFloat).findViewById(R.id.mTVControl);
        assertEquals("快速设置", overlay.getText().toString());
        overlay.performClick();
        run(1);
        // The tap starts the system overlay-permission page for a result.
        Intent system = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        StartApp.save(settings, "pp-system-settings", settings.getWindow().getDecorView());
    }

    /**
     * The 遇见 page (the home tab's third page): its wall shows the gift of a call (a PP user with a birthday, given a
     * rose by 13800000026 in a call, as the call's gift panel sends it); its list shows each user once, the birthday's
     * age and sign on the user's row
     */
    @Test
    public void meetWallShowsACallsGiftAndTheListEachUserOnceWithAgeAndSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logInAs("13900036101");
        long pal = UserUtils.getUserId();
        PersonInfoData birthday = new PersonInfoData();
        birthday.setBirthday("2000-05-01");
        // pal's birthday is set, so the list row shows an age and sign.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService.class).updateUser(birthday).enqueue(null);
        run(1);
        // A gift is sent to pal through the live backend's send_gift route, using another user's
        // token.
        LiveRoomTest.get(APIConfig.getApiUrl() + "/room/send_gift/" + AnchorLiveTest.tokenOf("13800000026") + "/" + pal
                + "/2?count=1&user_id=" + pal);
        logInAs("13900036102");
        com.welnotix.android.activity.MainActivity main = StartApp.startMain(app);
        drain(app);
        StartApp.tap(findText(main.getWindow().getDecorView(), "遇见"));
        View wall = main.findViewById(R.id.fl_video_wall);
        String gift = "";
        // The wall's texts are read each round until they mention the rose gift, up to 20 rounds.
        for (int i = 0; i < 20 && !gift.contains("1个玫瑰"); i++) {
            run(1);
            layout(main);
            gift = LiveRoomTest.texts(wall);
        }
        assertTrue(gift, gift.contains("赠送") && gift.contains("1个玫瑰"));
        RecyclerView cards = null;
        // The last list with the card id and a non-empty adapter is the one used.
        for (RecyclerView list : findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
            cards = list.getId() == R.id.mRVAnchor && list.getAdapter().getItemCount() > 0 ? list : cards;
        }
        List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
        java.util.Set<Long> users = new java.util.HashSet<>();
        int position = -1;
        int first = -1;
        // For each user row (PICK_IM), the set rejects a repeated id, position becomes pal's
        // index, and first becomes the first user row's index.
        for (int i = 0; i < rows.size(); i++) {
            com.elvedor.android.bean.PickStarInfo row = (com.elvedor.android.bean.PickStarInfo) rows.get(i);
            if (row.getListType() == com.elvedor.android.bean.PickStarInfo.Companion.getPICK_IM()) {
                assertTrue("user " + row.getId() + " listed twice", users.add(row.getId()));
                position = row.getId() == pal ? i : position;
                first = first < 0 ? i : first;
            }
        }
        cards.scrollToPosition(position);
        run(1);
        layout(main);
        // As in PPEntryTest, the holder's position is the data index plus the header count.
        View row = cards.findViewHolderForAdapterPosition(position
                + ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) cards.getAdapter()).getHeaderLayoutCount()).itemView;
        StartApp.save(main, "pp-meet-wall-and-list", main.getWindow().getDecorView());
        String shown = ((TextView) row.findViewById(R.id.tvAutograph)).getText().toString();
        // Period.getYears counts whole years from the birthday to today, so the row must end with
        // that age followed by 岁.
        assertTrue(shown, shown.endsWith(" | " + java.time.Period.between(java.time.LocalDate.of(2000, 5, 1),
                java.time.LocalDate.now()).getYears() + "岁"));
        // The row's constellation key maps to 金牛座, the sign for that birthday.
        assertEquals("金牛座", com.elvedor.android.activity.ConstellationMapKt.getConstellationMap()
                .get(((com.elvedor.android.bean.PickStarInfo) rows.get(position)).getConstellation()));
        // the seeded users have birthdays too: the list's first user (a seeded star on air) reads his age
        cards.scrollToPosition(first);
        run(1);
        layout(main);
        StartApp.save(main, "pp-meet-list-ages", main.getWindow().getDecorView());
        String age = ((TextView) cards.findViewHolderForAdapterPosition(first + ((com.chad.library.adapter.base
                .BaseQuickAdapter<?, ?>) cards.getAdapter()).getHeaderLayoutCount()).itemView.findViewById(R.id.tvAutograph))
                .getText().toString();
        // The regex requires a separator, then a number without a leading zero, then 岁.
        assertTrue(age, age.matches(".* \\| [1-9][0-9]*岁"));
    }

    @Test
    public void aMeetListThatFailsToLoadKeepsItsErrorMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logInAs("13900140012");
        // This backend route makes the list load fail for what follows.
        devGet("/__dev/pp/pages-fail");
        com.welnotix.android.activity.MainActivity main = StartApp.startMain(app);
        drain(app);
        StartApp.tap(findText(main.getWindow().getDecorView(), "遇见"));
        // the list's failure message (this JVM's network has no internet capability: the app's offline one)
        for (int i = 0; i < 20 && findText(main.getWindow().getDecorView(), "网络开小差啦") == null; i++) {
            run(1);
        }
        // Five more rounds let the rest of the page load, so the check below tests that the
        // message survives it.
        run(5); // the rest of the load (the page's top rooms) is done
        layout(main);
        StartApp.save(main, "pp-meet-list-error", main.getWindow().getDecorView());
        assertNotNull("the error message is gone", findText(main.getWindow().getDecorView(), "网络开小差啦"));
    }

    /** 遇见: pulled down, then scrolled to its end while its first page loads, the list shows each user once */
    @Test
    public void aMeetListScrolledToItsEndWhileItRefreshesListsEachUserOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logInAs("13900140095");
        com.welnotix.android.activity.MainActivity main = StartApp.startMain(app);
        drain(app);
        StartApp.tap(findText(main.getWindow().getDecorView(), "遇见"));
        RecyclerView cards = null;
        for (int i = 0; i < 20 && cards == null; i++) {
            run(1);
            for (RecyclerView list : findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
                cards = list.getId() == R.id.mRVAnchor && list.getAdapter().getItemCount() > 0 ? list : cards;
            }
        }
        // FragmentManager.findFragment returns the fragment that owns the list's view.
        com.elvedor.android.fragment.PPUserItemFragment meet = androidx.fragment.app.FragmentManager.findFragment(cards);
        // onRefresh is given the refresh layout, as a pull-down would.
        meet.onRefresh(meet.requireView().findViewById(R.id.mSmartAnchor)); // the user pulls the list down
        shadowOf(Looper.getMainLooper()).idle(); // its first page is asked for
        // The next page is asked for while the refresh's first page is still pending.
        meet.onLoadMore(); // the user reaches the list's end before the page comes
        run(5);
        // Collects user-row ids; any id seen twice fails the test.
        java.util.Set<Long> users = new java.util.HashSet<>();
        for (Object row : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) cards.getAdapter()).getData()) {
            com.elvedor.android.bean.PickStarInfo user = (com.elvedor.android.bean.PickStarInfo) row;
            if (user.getListType() == com.elvedor.android.bean.PickStarInfo.Companion.getPICK_IM()) {
                assertTrue("user " + user.getId() + " listed twice", users.add(user.getId()));
            }
        }
        // The list must hold users, so the uniqueness check is not passing on an empty list.
        assertFalse(users.isEmpty());
    }

    /**
     * A PP page's 动态 tab (the user's own, a mood posted as the app posts it): its header shows the live rooms of the
     * categories it asks (3 and 5); a tap opens the room
     */
    @Test
    public void theMoodsTabHeaderShowsTheCategoriesLiveRooms() throws Exception {
        logInAs("13900036103");
        PPDynamicRequest mood = new PPDynamicRequest();
        mood.setText("看直播");
        // A text-only mood, with no files, gives the user a moods tab to open.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService.class).pushDynamic(mood).enqueue(null);
        run(1);
        Activity page = Robolectric.buildActivity(PersonInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID",
                new ArrayList<>(List.of(String.valueOf(UserUtils.getUserId()))))).setup().get();
        run(3);
        ((TabLayout) page.findViewById(R.id.mTabLayout)).getTabAt(1).view.performClick();
        com.elvedor.android.widget.PPWatchHeadView head = null;
        RecyclerView rooms = null;
        for (int i = 0; i < 10 && (rooms == null || rooms.getChildCount() == 0); i++) {
            run(1);
            layout(page);
            // The header is found by its class anywhere in the window, and its room list inside
            // it.
            head = find(page.getWindow().getDecorView(), com.elvedor.android.widget.PPWatchHeadView.class);
            rooms = head == null ? null : head.findViewById(R.id.watchRecyclerView);
        }
        assertTrue("no live header", head != null && head.isShown());
        StartApp.save(page, "pp-moods-live-header", page.getWindow().getDecorView());
        JsonArray live = devGet("/api/v5/categories/3/stars").getAsJsonArray("items");
        // The header lists as many rooms as the backend has for category 3.
        assertEquals(live.size(), rooms.getAdapter().getItemCount());
        rooms.getChildAt(0).performClick();
        // Tapping a room opens the broadcast room activity.
        assertNotNull("the header's room did not open",
                next(RuntimeEnvironment.getApplication(), com.welnotix.android.activity.mobile.room.BroadCastRoomActivity.class));
    }

    /** Logs in as the login pages do (MainActivityTest.logIn) and waits for the new login's token and user id */
    static void logInAs(String phone) throws Exception {
        // The token is captured before logging in, to tell when the new one arrives.
        String before = UserUtils.getTokenKey();
        MainActivityTest.logIn(phone);
        // Waits up to 100 tries of 50 ms, about five seconds, for a different token, idling the
        // main looper each time so posted callbacks run.
        for (int i = 0; i < 100 && Objects.equals(before, UserUtils.getTokenKey()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The backend then gives the new user's id, and the app's stored id is awaited until it
        // matches.
        long id = devGet("/pick_star/info").getAsJsonObject("data").get("id").getAsLong();
        for (int i = 0; i < 100 && UserUtils.getUserId() != id; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the app's user id never matched the backend's.
        assertEquals(id, UserUtils.getUserId());
    }

    /** A picture file as a picker hands it back */
    static File picture(Application app) throws Exception {
        // A 40x40 ARGB PNG at quality 100 is written to the same cache file on every call,
        // overwriting the last one.
        File picture = new File(app.getCacheDir(), "pp-photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Depth first, this returns the first TextView whose whole text equals the given one.
     * contentEquals compares the full text, not a substring, and null means no match.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's answer to a GET as the logged-in user (the access_token header the app sends) */
    static JsonObject devGet(String path) throws Exception {
        // The app's current token goes in the access_token header, so the backend answers as the
        // logged-in user.
        URLConnection c = new URL("https://pebble.backend.example" + path).openConnection();
        c.setRequestProperty("access_token", UserUtils.getTokenKey());
        // The body is read as UTF-8 and must be a JSON object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The next started activity of the type among those started so far, waiting a little for it */
    static Intent next(Application app, Class<?> type) throws Exception {
        // Takes started activities off the queue until one has the requested class; others taken
        // on the way are dropped. Up to 10 rounds with run(1) between, then null.
        for (int i = 0; i < 10; i++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    return started;
                }
            }
            run(1);
        }
        return null;
    }

    static void drain(Application app) {
        // Empties the started-activity queue, so the next next() sees only later starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the tap
        }
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // An exact 720x1280 measure and layout gives views outside a shown window a size, so lists
        // create their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static <T> T find(View root, Class<T> type) {
        // The first match in depth-first pre-order, taken from the full list; null when none.
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included when it matches, before its children.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
