package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import com.welnotix.android.AlbumActivity;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.UserTaskEverydayActivity;
import com.welnotix.android.activity.user.my.MyPrerogativeActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import java.io.File;
import java.io.FileOutputStream;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;
import com.welnotix.android.activity.user.account.ModifyNameActivity;
import com.welnotix.android.activity.user.account.ModifyNicknameActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.utils.UserUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screens against the backend stand-in: editing my profile from the me tab (the change lands in the
 * stand-in and shows on the me tab), another user's zone (follow, report), album, perks, daily tasks, badges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest {

    @After
    public void closeScreens() {
        destroyScreens();
    }

    @Test
    public void nicknameEditedFromTheMeTabShowsThere() throws Exception {
        MainActivity main = meTab("13900000101");
        tap(main.findViewById(R.id.rlMyInfoHeader));
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        tap(edit.findViewById(R.id.id_nick_name_layout));
        ModifyNameActivity modify = open(ModifyNameActivity.class);
        EditText name = modify.findViewById(R.id.id_modify_user_nick_name);
        assertEquals("用户0101", name.getText().toString());

        name.setText("");
        tap(modify.findViewById(R.id.id_modify_nick_name));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("一二三四五六七八九十一二三四五六七");
        tap(modify.findViewById(R.id.id_modify_nick_name));
        assertEquals("昵称不能超过16个字符", ShadowToast.getTextOfLatestToast());
        name.setText("小王");
        tap(modify.findViewById(R.id.id_modify_nick_name));
        run(3);
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        // the stand-in holds the new name, and the me tab shows it when the user comes back to it
        assertEquals("小王", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getNickName());
        // the gender field: 女 picked from its list lands too
        tap(edit.findViewById(R.id.id_gender_layout));
        View female = SettingsScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        View row = female;
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView genders = (android.widget.ListView) row.getParent();
        genders.performItemClick(row, genders.getPositionForView(row), 0);
        run(2);
        assertEquals(0, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getSex());
        assertEquals("女", ((TextView) edit.findViewById(R.id.id_gender)).getText().toString());
        edit.finish();
        mainController.pause().resume(); // the user is back on the main screen
        run(3);
        assertEquals("小王", ((TextView) main.findViewById(R.id.tvMyInfoNickName)).getText().toString());

        // the live-info page's nickname screen shows it too, and leads to the same editor
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, ModifyNicknameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ModifyNicknameActivity nickname = open(ModifyNicknameActivity.class);
        assertEquals("小王", ((TextView) nickname.findViewById(R.id.nickename_tv)).getText().toString());
        tap(nickname.findViewById(R.id.nickename_tv));
        open(ModifyNameActivity.class);
    }

    /** My album on the edit page: a photo long-pressed and deleted leaves the stand-in's album */
    @Test
    public void albumPhotoDeletedFromTheEditPage() throws Exception {
        MainActivity main = meTab("13800000002"); // a seeded user, with two photos in the album
        tap(main.findViewById(R.id.rlMyInfoHeader));
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        GridView album = edit.findViewById(R.id.photo_album_gridview);
        album.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        album.layout(0, 0, 720, 1280);
        assertEquals(3, album.getAdapter().getCount()); // the add cell and the two photos
        album.getChildAt(1).performLongClick();
        run(1);
        View delete = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (delete == null && dialog.isShowing()) {
                delete = SettingsScreensTest.findText(dialog.getWindow().getDecorView(), "删除");
            }
        }
        assertNotNull("no delete choice", delete);
        View row = delete;
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        ((android.widget.ListView) row.getParent()).performItemClick(row, 0, 0);
        run(2);
        assertEquals("删除照片成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PublicAPI.getStarPhotos(UserUtils.getUserId(), 1, 30).execute().getDataList().size());
        assertEquals(2, album.getAdapter().getCount());
    }

    /**
     * My album's add cell: a picture picked is posted to the storage host (UpYun's form upload), the address it answers
     * is saved to the album, which lists it, and serves the picture. (Legacy graphics: BitmapFactory.decodeFile.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void albumPhotoUploadedFromTheEditPage() throws Exception {
        MainActivity main = meTab("13900000901");
        tap(main.findViewById(R.id.rlMyInfoHeader));
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        GridView album = edit.findViewById(R.id.photo_album_gridview);
        assertEquals(1, album.getAdapter().getCount()); // the add cell only
        album.getAdapter().getView(0, null, album).performClick();
        // the user allows the pictures' permissions the page asked for
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(EditUserInfoActivity.REQUEST_CODE_SET_PIC2, StartApp.allowPermissions(edit).requestCode);
        run(1);
        View pickFromAlbum = SettingsScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        View row = pickFromAlbum;
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView choices = (android.widget.ListView) row.getParent();
        choices.performItemClick(row, choices.getPositionForView(row), 0);
        run(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        run(1);
        tap(SettingsScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传"));
        run(4);
        assertEquals("上传照片成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, album.getAdapter().getCount());
        List<?> photos = PublicAPI.getStarPhotos(UserUtils.getUserId(), 1, 30).execute().getDataList();
        assertEquals(1, photos.size());
        String url = ((com.welnotix.android.cloudapi.result.StarPhotoListResult.Data) photos.get(0)).getUrl();
        okhttp3.Response served = com.welnotix.android.sdk.lib.http.HttpRequest.getClient()
                .newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        assertEquals(200, served.code());
        assertTrue(served.body().bytes().length > 0);
        served.close();
    }

    /** The avatar changed on the edit page: the picture picked is uploaded, lands in the stand-in, shows on the me tab */
    @Test
    public void avatarChangedFromTheEditPageShowsOnTheMeTab() throws Exception {
        MainActivity main = meTab("13900000102");
        String before = UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getPicUrl();
        tap(main.findViewById(R.id.rlMyInfoHeader));
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        tap(edit.findViewById(R.id.id_head_layout));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(EditUserInfoActivity.REQUEST_CODE_SET_PIC1, StartApp.allowPermissions(edit).requestCode);
        run(1);
        // the picture selector hands back the picture picked and cropped
        File picture = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap avatar = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
            avatar.eraseColor(0xff3366cc);
            avatar.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setCutPath(picture.getPath());
        List<com.luck.picture.lib.entity.LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        com.luck.picture.lib.config.PictureSelectionConfig.listener.onResult(picked);
        run(4);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String after = UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getPicUrl();
        assertTrue(after, after != null && !after.equals(before));
        okhttp3.Response served = com.welnotix.android.sdk.lib.http.HttpRequest.getClient()
                .newCall(new okhttp3.Request.Builder().url(after).build()).execute();
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()), served.body().bytes()));
        served.close();
        edit.finish();
        mainController.pause().resume(); // back on the me tab: it shows the user's new avatar
        run(3);
        assertEquals(after, UserUtils.getUserInfoResult().getData().getPicUrl());
        StartApp.save(main, "me-tab-avatar", main.getWindow().getDecorView());
    }

    /**
     * Another user's zone as the user card's 个人主页 opens it: info, album, follow, report. (Legacy graphics: the native
     * BitmapFactory.decodeFile of the report's picture needs java.io opened to Robolectric, which the test JVM has not.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void anotherUsersZoneFollowsAndReports() throws Exception {
        MainActivityTest.logIn("13900000501");
        run(3);
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, UserZoneActivity.class).putExtra("from_user_name", "用户0001")
                .putExtra("from_user_id", 10001L).putExtra("from_user_pic_url", "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UserZoneActivity zone = open(UserZoneActivity.class);
        run(2);
        assertEquals("用户0001", ((TextView) zone.findViewById(R.id.txt_nick_name)).getText().toString());
        assertEquals(2, ((ListAdapter) ((GridView) zone.findViewById(R.id.gridView_photos)).getAdapter()).getCount());

        tap(zone.findViewById(R.id.id_follow_layout));
        run(2);
        assertEquals("已关注", ((TextView) zone.findViewById(R.id.txt_follow)).getText().toString());
        // the stand-in's follow list of the user (user/following) holds the star's room now
        assertEquals(1, new GetMethodRequest<FavStarListResult>(FavStarListResult.class, APIConfig.getApiUrl(), "user/following")
                .addPath(UserUtils.getTokenKey()).execute().getData().getRoomList().size());

        // report: the menu's 举报 opens the report page; without a picture the app asks for one, with one it lands
        tap(zone.findViewById(R.id.img_more_view));
        tap(SettingsScreensTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报"));
        AccuseActivity accuse = open(AccuseActivity.class);
        ((EditText) accuse.findViewById(R.id.et_accuse_desc)).setText("直播内容违规");
        tap(accuse.findViewById(R.id.btn_accuse));
        run(2);
        assertEquals("请重新上传图片", ShadowToast.getTextOfLatestToast());
        tap(SettingsScreensTest.findText(accuse.findViewById(R.id.accuse_upload_grid_view), "+"));
        Intent pick = shadowOf(accuse).getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "report.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(accuse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        run(1);
        tap(accuse.findViewById(R.id.btn_accuse));
        run(3);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(accuse.isFinishing());
    }

    /** The me tab's perks (with the badge page) and daily tasks page */
    @Test
    public void perksBadgesAndDailyTasksFromTheMeTab() throws Exception {
        MainActivity main = meTab("13900000601");
        tap(main.findViewById(R.id.rlMyInfoLevel));
        MyPrerogativeActivity perks = open(MyPrerogativeActivity.class);
        assertNotNull("perks not listed", SettingsScreensTest.findText(perks.getWindow().getDecorView(), "专属勋章"));
        tap(perks.findViewById(R.id.A057b002));
        UserBadgeActivity badges = open(UserBadgeActivity.class);
        String url = ((com.tencent.smtt.sdk.WebView) badges.findViewById(R.id.id_web_view)).getUrl();
        assertTrue(url, url.endsWith("app/medal?id=" + UserUtils.getUserId()));

        tap(main.findViewById(R.id.rlMyInfoTask));
        ActivityController<UserTaskEverydayActivity> tasks = Robolectric.buildActivity(UserTaskEverydayActivity.class,
                openIntent(UserTaskEverydayActivity.class)).setup();
        built.add(tasks);
        run(3);
        View page = tasks.get().getWindow().getDecorView();
        assertEquals("未完成", ((TextView) page.findViewById(R.id.mWholeState)).getText().toString()); // TaskCenterTest does them
    }

    /** Screens nothing in the code starts, opened from the manifest with the extras they read: a star's zone, an album */
    @Test
    public void starZoneAndAlbumOfAUser() throws Exception {
        MainActivityTest.logIn("13900000801");
        run(3);
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, StarZoneActivity.class).putExtra("star_id", 10002L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        StarZoneActivity star = open(StarZoneActivity.class);
        run(2);
        assertEquals("用户0002", ((TextView) star.findViewById(R.id.txt_nick_name)).getText().toString());

        app.startActivity(new Intent(app, AlbumActivity.class).putExtra("from_user_id", 10002L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AlbumActivity album = open(AlbumActivity.class);
        run(2);
        assertEquals(2, ((GridView) album.findViewById(R.id.albumGridView)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    static ActivityController<MainActivity> mainController;
    /** The screens a test opened: destroyed after it, so none of them hears the commands of the next test */
    static final List<ActivityController<?>> built = new ArrayList<>();

    static void destroyScreens() {
        for (ActivityController<?> controller : built) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself may refuse a step
            }
        }
        built.clear();
    }

    /** Logs in, opens the main screen as the login pages do and taps the me tab */
    static MainActivity meTab(String phone) throws Exception {
        MainActivityTest.logIn(phone);
        run(3); // the login finishes (its user info comes) before the main screen opens, as the login pages wait for it
        return meTab();
    }

    /** The main screen as the login pages open it, on the me tab, for the user logged in */
    static MainActivity meTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        built.add(mainController);
        MainActivity main = mainController.get();
        run(1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the splash's agreement: the user accepts
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the user acts are not what the test follows
        }
        TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(3).view.performClick();
        run(2);
        return main;
    }

    /** The activity of the type the app started (others it started meanwhile are passed over), created as Android would */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent next;
        List<String> others = new ArrayList<>();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !type.getName().equals(next.getComponent().getClassName())) {
            others.add(next.getComponent().getShortClassName());
        }
        assertNotNull(type.getSimpleName() + " not started; started: " + others, next);
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        built.add(controller);
        T activity = controller.get();
        run(3);
        return activity;
    }

    /** The intent of the type the app started, others started meanwhile passed over */
    static Intent openIntent(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !type.getName().equals(next.getComponent().getClassName())) {
            // other screens
        }
        assertNotNull(type.getSimpleName() + " not started", next);
        return next;
    }

    static void tap(View view) throws Exception {
        view.performClick();
        run(1);
    }

    /** Real time for the app's background threads (requests), then the main thread's */
    static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
