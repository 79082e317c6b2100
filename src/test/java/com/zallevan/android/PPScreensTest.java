package com.zallevan.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvedor.android.activity.PPSearchActivity;
import com.elvedor.android.activity.PPUserInitInfoFillActivity;
import com.elvedor.android.activity.PersonInfoActivity;
import com.elvedor.android.activity.PhotoActivity;
import com.elvedor.android.activity.SelectSexActivity;
import com.elvedor.android.activity.UserReportActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.welnotix.android.activity.ImageSelectorActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.framework.utils.UserUtils;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The PP screens (§8) against the backend stand-in: the first PP entry from MainActivity (gender, then nickname),
 * the 遇见 page's cards opening a profile, and a photo uploaded from PhotoActivity through the Qiniu SDK to the
 * stand-in's upload host. Saves the screens under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPScreensTest {

    @Test
    public void firstEntryPicksGenderThenNicknameAndReturnsToMain() throws Exception {
        MainActivityTest.logIn("13987652301");
        Application app = RuntimeEnvironment.getApplication();
        Intent select = startedAfterMain(app, SelectSexActivity.class);
        assertNotNull("MainActivity did not open SelectSexActivity", select);
        Activity sex = Robolectric.buildActivity(SelectSexActivity.class, select).setup().get();
        sex.findViewById(R.id.img_boy).performClick();
        sex.findViewById(R.id.tev_confirm).performClick();
        run(3);
        assertEquals("性别选择成功", ShadowToast.getTextOfLatestToast());
        Intent fill = next(app, PPUserInitInfoFillActivity.class);
        assertNotNull("no PPUserInitInfoFillActivity", fill);
        assertTrue(devGet("/user/is-update-sex").getAsJsonObject("data").get("update").getAsBoolean());

        Activity info = Robolectric.buildActivity(PPUserInitInfoFillActivity.class, fill).setup().get();
        run(2);
        ((EditText) info.findViewById(R.id.edit_nick_name)).setText("小明");
        info.findViewById(R.id.text_submit).performClick();
        run(3);
        StartApp.save(info, "pp-init-info", info.getWindow().getDecorView());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertNotNull("not back to MainActivity", next(app, MainActivity.class));
        JsonObject me = devGet("/pick_star/info?user_id=" + UserUtils.getUserId()).getAsJsonObject("data");
        assertEquals("小明", me.get("nickname").getAsString());
        assertEquals(1, me.get("sex").getAsInt());
    }

    @Test
    public void meetCardOpensTheProfileAndMakesAVisit() throws Exception {
        MainActivityTest.logIn("13987652302");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain(app);
        // the home tab's third page, 遇见 (PPUser2Fragment): its list of the stand-in's users
        RecyclerView cards = null;
        for (int i = 0; i < 20 && cards == null; i++) {
            run(1);
            for (RecyclerView list : findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getId() == R.id.mRVAnchor && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && list.getChildCount() > 0) {
                    cards = list;
                }
            }
        }
        assertNotNull("no 遇见 cards", cards);
        drain(app);
        cards.getChildAt(0).performClick();
        Intent open = next(app, PersonInfoActivity.class);
        assertNotNull("the card opened no profile", open);
        long userId = Long.parseLong(open.getStringArrayListExtra("EXTRA_USER_ID").get(open.getIntExtra("POSITION", 0)));
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        run(4);
        StartApp.save(profile, "pp-person-info", profile.getWindow().getDecorView());
        JsonObject user = devGet("/pick_star/info?user_id=" + userId).getAsJsonObject("data");
        assertEquals(user.get("nickname").getAsString(),
                ((TextView) profile.findViewById(R.id.tev_title)).getText().toString());
    }

    @Test
    public void searchFindsAUserByIdAndOpensTheProfile() throws Exception {
        MainActivityTest.logIn("13987652304");
        Application app = RuntimeEnvironment.getApplication();
        Activity search = Robolectric.buildActivity(PPSearchActivity.class).setup().get();
        run(1);
        search.findViewById(R.id.mIVSearch).performClick();
        assertEquals("请输入查询ID", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.mEdtSearch)).setText("10001");
        search.findViewById(R.id.mIVSearch).performClick();
        RecyclerView results = search.findViewById(R.id.mRVSearch);
        for (int i = 0; i < 10 && results.getChildCount() == 0; i++) {
            run(1);
            layout(search);
        }
        StartApp.save(search, "pp-search", search.getWindow().getDecorView());
        assertEquals(1, results.getAdapter().getItemCount());
        assertNotNull(findText(results, "用户0001"));
        results.getChildAt(0).performClick();
        Intent open = next(app, PersonInfoActivity.class);
        assertEquals("10001", open.getStringArrayListExtra("EXTRA_USER_ID").get(0));
    }

    @Test
    public void reportFromTheProfileLandsInTheStandIn() throws Exception {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        MainActivityTest.logIn("13987652305");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> ids = new ArrayList<>();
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
        page.findViewById(R.id.text_determine).performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.ll_report_two).performClick();
        // the add tile opens the picture picker, which hands back the picked file
        RecyclerView photos = page.findViewById(R.id.recycler_report_photo);
        layout(page);
        photos.getChildAt(0).performClick();
        run(1);
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture(app).getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        PictureSelectionConfig.listener.onResult(picked);
        ((EditText) page.findViewById(R.id.edit_content)).setText("发广告");
        page.findViewById(R.id.text_determine).performClick();
        for (int i = 0; i < 15 && !page.isFinishing(); i++) {
            run(1);
        }
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JsonArray reports = devGet("/__dev/pp/reports").getAsJsonArray("data");
        JsonObject last = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals(10002, last.get("user_id").getAsLong());
        assertEquals(UserUtils.getUserId(), last.get("from").getAsLong());
        assertEquals("涉嫌欺诈", last.get("type").getAsString());
        assertEquals("发广告", last.get("text").getAsString());
        assertEquals(1, last.getAsJsonArray("imgs").size());
    }

    @Test
    public void photoUploadLandsInTheStandInAndShowsInMyPhotos() throws Exception {
        // happy-dns asks the system's resolver (net.dns1): this machine
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        MainActivityTest.logIn("13987652303");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, PhotoActivity.class).putExtra("EXTRA_USER_ID", UserUtils.getUserId());
        Activity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        run(2);
        photos.findViewById(R.id.tev_edit).performClick();
        run(1);
        GridView grid = photos.findViewById(R.id.album_grid_view);
        layout(photos);
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the add tile
        run(1);
        // 相册 (the second source) opens the picker, which hands back the picked file
        ListView sources = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File picture = picture(app);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_sure_btn).performClick(); // 上传
        for (int i = 0; i < 15 && !"上传成功1张".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }
        assertEquals("上传成功1张", ShadowToast.getTextOfLatestToast());
        run(2);
        StartApp.save(photos, "pp-photos", photos.getWindow().getDecorView());

        JsonArray items = devGet("/photo/page?user_id=" + UserUtils.getUserId() + "&page_num=1&page_size=50")
                .getAsJsonObject("data").getAsJsonArray("items");
        assertEquals(1, items.size());
        String url = items.get(0).getAsJsonObject().get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        assertTrue(grid.getAdapter().getCount() >= 1);
    }

    /** A picture file as a picker hands it back */
    private static File picture(Application app) throws Exception {
        File picture = new File(app.getCacheDir(), "pp-photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private static View findText(View view, String text) {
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
    private static JsonObject devGet(String path) throws Exception {
        URLConnection c = new URL("https://pebble.backend.example" + path).openConnection();
        c.setRequestProperty("access_token", UserUtils.getTokenKey());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** MainActivity as the login pages start it, its splash agreement accepted */
    private static MainActivity startMain(Application app) throws Exception {
        StartApp.bindServices(app);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        run(1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return main;
    }

    private static Intent startedAfterMain(Application app, Class<?> type) throws Exception {
        startMain(app);
        return next(app, type);
    }

    /** The next started activity of the type among those started so far, waiting a little for it */
    private static Intent next(Application app, Class<?> type) throws Exception {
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

    private static void drain(Application app) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the tap
        }
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Real time for the app's background threads (requests), then the main thread's */
    private static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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
