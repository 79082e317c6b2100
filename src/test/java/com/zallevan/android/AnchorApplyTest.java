package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.apply.AgentSelectActivity;
import com.welnotix.android.activity.mobile.apply.CategorySelectActivity;
import com.welnotix.android.activity.mobile.apply.StartApplyInfoActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarAccountActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarDetailActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarSuccessActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarWhoActivity;
import com.welnotix.android.activity.verified.VerifiedActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.UserUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Becoming an anchor: StartApplyInfoActivity (from the manifest: nothing in the code starts it), with the agent and
 * the category picked on AgentSelectActivity and CategorySelectActivity; the application lands in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorApplyTest {

    /**
     * A user picks an agent and a category from the stand-in's lists; a phone number too short gets the app's
     * message; a full form passes the application and the user is a star (a room of its own, not live). The new star
     * has no love group: 开播 on the me tab asks him to open one (EditLoveGroupActivity); once opened, he has not
     * passed the real-name check: 开播 opens the verify page.
     */
    @Test
    public void applyingToBecomeAnAnchor() throws Exception {
        Application app = StartApp.startApp("13900000501");
        long me = UserUtils.getUserId();
        assertFalse(UserUtils.isStar());
        StartApplyInfoActivity form = Robolectric.buildActivity(StartApplyInfoActivity.class,
                new Intent(app, StartApplyInfoActivity.class)).setup().get();

        pick(app, form, R.id.tvBroker, AgentSelectActivity.class, "星光经纪");
        pick(app, form, R.id.tvCategory, CategorySelectActivity.class, "唱歌");
        assertEquals("星光经纪", ((TextView) form.findViewById(R.id.tvBroker)).getText().toString());
        assertEquals("唱歌", ((TextView) form.findViewById(R.id.tvCategory)).getText().toString());

        // a phone number too short: the app's message, nothing sent
        ((EditText) form.findViewById(R.id.etPhone)).setText("1380000000");
        form.findViewById(R.id.tvAgree).performClick();
        LiveRoomTest.run(1);
        assertEquals("手机号码无效，请检查后重新填写", ((TextView) form.findViewById(R.id.tvError)).getText().toString());
        StartApp.save(form, "apply-form-error", form.getWindow().getDecorView());

        ((EditText) form.findViewById(R.id.etPhone)).setText("13800000005");
        form.findViewById(R.id.tvAgree).performClick();
        LiveRoomTest.run(3);
        assertEquals("开播认证已完成，可以开启直播啦", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        String room = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(room, room.contains("\"live\":false"));

        MainActivity main = StartApp.tapGoLive();
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开启") != null);
        View tip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StartApp.save(main, "go-live-love-group", tip);
        StartApp.tap(StartApp.findText(tip, "开启"));
        Activity edit = Robolectric.buildActivity(EditLoveGroupActivity.class,
                StartApp.nextStarted(app, EditLoveGroupActivity.class)).setup().get();
        fill(edit, R.id.et_love_group_name, "小五真爱团", R.id.et_love_group_desc, "一起来听歌");
        edit.findViewById(R.id.btn_submit).performClick();
        ImChatTest.waitUntil(edit::isFinishing);
        String group = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/love-group/info?access_token="
                + UserUtils.getTokenKey());
        assertTrue(group, group.contains("\"status\":1") && group.contains("小五真爱团"));

        StartApp.tapGoLive();
        ImChatTest.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        VerifiedActivity verify = Robolectric.buildActivity(VerifiedActivity.class,
                ProfileScreensTest.openIntent(VerifiedActivity.class)).setup().get();
        StartApp.save(verify, "go-live-verify", verify.getWindow().getDecorView());
    }

    /** The agent tapped on the list stays picked when a search narrows the list to it */
    @Test
    public void anAgentPickedBeforeASearchIsTheOneSaved() throws Exception {
        Application app = StartApp.startApp("13900000503");
        StartApplyInfoActivity form = Robolectric.buildActivity(StartApplyInfoActivity.class,
                new Intent(app, StartApplyInfoActivity.class)).setup().get();
        form.findViewById(R.id.tvBroker).performClick();
        Intent request = StartApp.nextStarted(app, AgentSelectActivity.class);
        Activity picker = Robolectric.buildActivity(AgentSelectActivity.class, request).setup().get();
        LiveRoomTest.run(2);
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        // 官方代理 leads the list, 星光经纪 is the second row
        rv.getChildAt(1).performClick();
        ((EditText) picker.findViewById(R.id.editSearch)).setText("星光");
        picker.findViewById(R.id.tvRight).performClick();
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("星光经纪", ((TextView) form.findViewById(R.id.tvBroker)).getText().toString());
    }

    /**
     * 开播 on the me tab, the apply dialog's application (once the camera and storage are allowed) opens the notice
     * page; its agree opens the detail form, where a missing name, then a missing card number, get the app's messages.
     */
    @Test
    public void theApplyFormAsksForMissingFields() throws Exception {
        ApplyStarDetailActivity form = openDetailForm(StartApp.startApp("13900000502"));
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入姓名", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.realname_et)).setText("张三");
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入证件号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        StartApp.save(form, "apply-star-detail", form.getWindow().getDecorView());
    }

    /**
     * The whole older application: the form filled (card type, city and category from their pickers), the three ID
     * photos and the video through the pickers (their results handed back as the app reads them) and uploaded to the
     * stand-in, whose reading of the front photo gives the name and number; a name that differs from the card gets the
     * app's message; someone else's bank card added; the success page shows. The ID number is then held by this
     * application (another user checking it is refused) and the card is on the user's list. (Legacy graphics: the native
     * BitmapFactory.decodeFile of the uploaded photo needs java.io opened to Robolectric, which the test JVM has not.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theWholeApplicationWithPhotosVideoAndBankCard() throws Exception {
        Application app = StartApp.startApp("13800000005");
        ApplyStarDetailActivity form = openDetailForm(app);
        View decor = form.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.realname_et)).setText("李四");
        form.findViewById(R.id.realcard_type_et).performClick();
        choose("身份证");
        form.findViewById(R.id.address_et).performClick();
        LiveRoomTest.tapText(decor, "确定");
        assertEquals("北京 东城区", ((EditText) form.findViewById(R.id.address_et)).getText().toString().trim());
        fill(form, R.id.real_email_et, "zhangsan@mail.example", R.id.qq_num_et, "123456", R.id.wx_num_et, "zhangsan_wx");
        form.findViewById(R.id.category_et).performClick();
        choose("唱歌");
        LiveRoomTest.run(1);
        for (int card : new int[]{R.id.hand_card, R.id.face_card, R.id.back_card}) {
            form.findViewById(card).performClick();
            choose("从相册选择");
            ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
            shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + card)));
            ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
            File cropped = new File(crop.intent.getStringExtra("output"));
            cropped.getParentFile().mkdirs();
            android.graphics.Bitmap.createBitmap(80, 45, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(cropped));
            shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, null);
            LiveRoomTest.run(2);
            assertTrue(((ImageView) form.findViewById(card)).getDrawable() instanceof BitmapDrawable);
        }
        form.findViewById(R.id.upload_video_btn).performClick();
        choose("拍照");
        ShadowActivity.IntentForResult recorder = shadowOf(form).getNextStartedActivityForResult();
        File video = new File(app.getCacheDir(), "apply.mp4");
        Files.write(video.toPath(), new byte[2048]);
        shadowOf(form).receiveResult(recorder.intent, 200, new Intent().putExtra("video_path_key", video.getPath()));
        LiveRoomTest.run(3);
        assertEquals("上传成功", ((TextView) form.findViewById(R.id.upload_video_txt)).getText().toString());

        // the card reads 张三: the name typed differs
        form.findViewById(R.id.next_btn).performClick();
        LiveRoomTest.run(2);
        assertEquals("真实姓名与上传图片中信息不匹配！", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.realname_et)).setText("张三");
        form.findViewById(R.id.next_btn).performClick();
        LiveRoomTest.run(3);
        StartApp.save(form, "apply-star-detail-full", decor);
        ApplyStarWhoActivity who = Robolectric.buildActivity(ApplyStarWhoActivity.class,
                StartApp.nextStarted(app, ApplyStarWhoActivity.class)).setup().get();
        StartApp.tap(StartApp.findText(who.getWindow().getDecorView(), "提现到他人银行卡"));
        StartApp.allowPermissions(who);
        Intent toAccount = StartApp.nextStarted(app, ApplyStarAccountActivity.class);
        assertEquals("110101199001011234", toAccount.getStringExtra("INTENT_KEY_ID_CARD"));
        ApplyStarAccountActivity account = Robolectric.buildActivity(ApplyStarAccountActivity.class, toAccount)
                .setup().get();
        fill(account, R.id.etAccountRealName, "张三", R.id.etAccountIdCard, "110101199001011234",
                R.id.etAccountBankName, "招商银行", R.id.etAccountBankLocation, "北京", R.id.etAccountHolder, "张父",
                R.id.etAccountCardNo, "6225880112345678");
        StartApp.tap(StartApp.findText(account.getWindow().getDecorView(), "提交"));
        LiveRoomTest.run(2);
        ApplyStarSuccessActivity success = Robolectric.buildActivity(ApplyStarSuccessActivity.class,
                StartApp.nextStarted(app, ApplyStarSuccessActivity.class)).setup().get();
        StartApp.save(success, "apply-star-success", success.getWindow().getDecorView());

        String cards = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bank-cards/star?access_token="
                + UserUtils.getTokenKey());
        assertTrue(cards, cards.contains("6225880112345678") && cards.contains("张父"));
        String again = LiveRoomTest.get(APIConfig.getApiUrl() + "/user/check_sfz?access_token="
                + AnchorLiveTest.tokenOf("13800000003") + "&sfz=110101199001011234");
        assertTrue(again, again.contains("当前证件已提交申请"));
    }

    /**
     * 开播 on the me tab for a user who is no star and not verified: the apply dialog; its application, once the
     * camera and storage are allowed, opens the notice page; its agree, the form
     */
    private static ApplyStarDetailActivity openDetailForm(Application app) throws Exception {
        MainActivity main = StartApp.tapGoLive();
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请成为主播") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartApp.findText(dialog, "去实名认证") != null);
        StartApp.save(main, "go-live-apply", dialog);
        StartApp.tap(StartApp.findText(dialog, "申请成为主播"));
        assertEquals(MainActivity.REQUEST_CODE_APPLY_STAR_PERMISSIONS, StartApp.allowPermissions(main).requestCode);
        ApplyStarActivity notice = Robolectric.buildActivity(ApplyStarActivity.class,
                StartApp.nextStarted(app, ApplyStarActivity.class)).setup().get();
        assertTrue(StartApp.findText(notice.getWindow().getDecorView(), "不同意") != null);
        StartApp.save(notice, "apply-star-notice", notice.getWindow().getDecorView());
        View page = notice.findViewById(R.id.star_detail_wv); // the notice takes the page above the two buttons
        assertTrue(page.getTop() == 0 && page.getWidth() == ((View) page.getParent()).getWidth()
                && page.getBottom() == notice.findViewById(R.id.not_agree).getTop());
        notice.findViewById(R.id.agree).performClick();
        ApplyStarDetailActivity form = Robolectric.buildActivity(ApplyStarDetailActivity.class,
                StartApp.nextStarted(app, ApplyStarDetailActivity.class)).setup().get();
        LiveRoomTest.run(2);
        return form;
    }

    /** Types each text into the page's field of the id before it */
    private static void fill(Activity page, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) page.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Picks the row of that text on the list dialog shown last */
    private static void choose(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no list dialog", dialog != null && dialog.isShowing());
        ListView list = LiveRoomTest.find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (TextView t : LiveRoomTest.findAll(row, TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    list.performItemClick(row, list.getPositionForView(row), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no " + text + " on the list");
    }

    /** Taps the form's row, picks the item of that name (its row may lead with the id) on the list screen it opens, saves, and hands the result back */
    private static void pick(Application app, Activity form, int row, Class<? extends Activity> list, String name)
            throws Exception {
        form.findViewById(row).performClick();
        Intent request = StartApp.nextStarted(app, list);
        Activity picker = Robolectric.buildActivity(list, request).setup().get();
        LiveRoomTest.run(2);
        StartApp.save(picker, "apply-" + list.getSimpleName(), picker.getWindow().getDecorView());
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        View item = null;
        for (int i = 0; i < rv.getChildCount() && item == null; i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().endsWith(name)) {
                item = rv.getChildAt(i);
            }
        }
        assertTrue("no " + name + " on " + list.getSimpleName(), item != null);
        item.performClick();
        picker.findViewById(R.id.tvRight).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
