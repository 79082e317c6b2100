package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.tabs.TabLayout;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the host's part only. Robolectric creates the manifest's Application; this
 * launches the manifest's launcher activity, lets the app run, accepts a dialog the way a user would (its
 * "同意" button), allows the permissions it asks for, logs in on the login screen with a phone number and the SMS
 * code the backend stand-in sent, follows each activity the app starts, saves every screen it shows under target/screens/
 * and prints the chain of activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int MAX_SCREENS = 8;
    /** The phone number the user logs in with: a new user to the backend stand-in */
    public static final String PHONE = "13800000009";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<String> chain = new ArrayList<>();
        Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
        ActivityController<? extends Activity> front = null;
        for (int step = 0; intent != null && step < MAX_SCREENS; step++) {
            // as Android does when another activity comes to the front: the one in front is stopped, and
            // each activity that has finished is destroyed
            if (front != null && !front.get().isFinishing()) {
                front.pause().stop();
            }
            for (ActivityController<? extends Activity> done : new ArrayList<>(running.values())) {
                if (done.get().isFinishing()) {
                    if (done == front) {
                        done.pause().stop();
                    }
                    done.destroy();
                    running.values().remove(done);
                }
            }
            String name = intent.getComponent().getClassName();
            ActivityController<? extends Activity> controller = running.get(name);
            if (controller != null && (intent.getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
                controller.restart().newIntent(intent).resume(); // the running instance comes to the front
            } else {
                controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                running.put(name, controller);
                chain.add(name);
            }
            front = controller;
            intent = runUntilNextActivity(app, controller.get(), step);
        }
        System.out.println("[start] activities: " + String.join(" -> ", chain));
    }

    /** The host's part for bound services: Android hands the app the binder each service of its manifest returns */
    public static void bindServices(Application app) throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(type, intent).get().onBind(intent));
        }
    }

    /** The user logged in and the app started (its main page, the agreement accepted): its configs are in */
    public static Application startApp(String phone) throws Exception {
        MainActivityTest.logIn(phone);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        for (int i = 0; i < 50 && UserUtils.isFeatureEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page opened itself
        }

        return app;
    }

    /** MainActivity as the login pages start it, its splash agreement accepted */
    static MainActivity startMain(Application app) throws Exception {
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

    /** Every screen the test left open closes, as a user leaving them does: the main screens' pages stop observing */
    static void closePages() {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity page : new ArrayList<>(ActivityManager.getInstance().getActivities())) {
            if (!page.isDestroyed()) {
                page.finish();
                instrumentation.callActivityOnPause(page);
                instrumentation.callActivityOnStop(page);
                instrumentation.callActivityOnDestroy(page);
            }
        }
    }

    /**
     * The main page's home list has had its hot rooms: the list's room preview, which takes the one player callback the
     * SDK holds (a call's screen sets it too, for the call's own stream), has come and gone before a call comes, as on a
     * page open a while
     */
    static void homeListShown() throws InterruptedException {
        for (int i = 0; i < 20 && (Cache.getPlazaData() == null || Cache.getPlazaData().getHotRoomList().isEmpty()); i++) {
            run(1);
        }
        run(1);
    }

    /** Sets a Flint config in the stand-in, as its operators do */
    public static void putConfig(String name, String json) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL("https://flint.backend.example/__dev/config/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        put.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
    }

    /** The stand-in's answer to a request as the user of the token (a form body for a POST) */
    static JsonObject call(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://pebble.backend.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("access_token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write((form + "&access_token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The next activity the app started (the host hands out the latest start first), of the expected class */
    public static Intent nextStarted(Application app, Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started, expected " + expected.getSimpleName(), intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the app run for a while, accepting a dialog that asks to, and returns the next activity it starts. */
    public static Intent runUntilNextActivity(Application app, Activity activity, int step) throws Exception {
        ShadowActivity.PermissionsRequest answered = null;
        for (int tick = 0; tick < 20; tick++) {
            Thread.sleep(200); // real time for the app's background threads (requests), then the main thread's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (tick == 1) {
                actAsUser(activity);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = allowPermissions(activity);
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View accept = findText(dialog.getWindow().getDecorView(), "同意");
                if (accept != null) {
                    save(activity, step + "-" + activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                    accept.performClick();
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                save(activity, step + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                return next;
            }
        }
        save(activity, step + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return null;
    }

    /**
     * The system's permission dialog for the last request the activity made, answered "allow" as a user would: the
     * request answered, or null when the activity asked for none
     */
    public static ShadowActivity.PermissionsRequest allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return request;
    }

    /**
     * The user opens the me tab of the main page (the last one opened) and taps its 开播; the main page (the app's
     * go-live checks are on their way: wait for their outcome)
     */
    public static MainActivity tapGoLive() throws Exception {
        MainActivity main = null; // the last opened (pages of an earlier test in this JVM stay in the app's list)
        for (Activity a : ActivityManager.getInstance().getActivities()) {
            main = a instanceof MainActivity ? (MainActivity) a : main;
        }
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(3).view.performClick();
        run(2);
        save(main, "me-tab", main.getWindow().getDecorView());
        tap(findText(main.getWindow().getDecorView(), "开播"));
        run(1);
        return main;
    }

    /** Real time for the app's background threads (requests), then the main thread's */
    static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * What a user does on the login screen: ticks the agreement, picks phone login, types a phone number, asks for
     * the SMS code and types the code the backend stand-in sent to that phone.
     */
    private static void actAsUser(Activity activity) throws Exception {
        if (!activity.getClass().getSimpleName().equals("EntryLoginActivity")) {
            return;
        }
        tickAgreement(activity);
        tap(findText(activity.getWindow().getDecorView(), "手机登录"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tickAgreement(activity);
        ((EditText) activity.findViewById(R.id.etAccount)).setText(PHONE);
        tap(activity.findViewById(R.id.tvVerityBut));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ((EditText) activity.findViewById(R.id.etVerity)).setText(issuedSmsCode(PHONE));
    }

    /** The code the backend stand-in sent to the phone, read from its test path as the user reads the SMS */
    public static String issuedSmsCode(String phone) throws Exception {
        for (int i = 0; ; i++) { // the app's request may still be on its way, as an SMS may
            HttpURLConnection sms = (HttpURLConnection) new URL("https://amber.backend.example/__dev/sms?mobile=" + phone).openConnection();
            if (sms.getResponseCode() == 200 || i == 50) {
                try (InputStream in = sms.getInputStream()) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject().get("data").getAsString();
                }
            }
            Thread.sleep(100);
        }
    }

    private static void tickAgreement(Activity activity) {
        CompoundButton agree = activity.findViewById(R.id.check_box_agreenment);
        if (agree != null && agree.isShown() && !agree.isChecked()) {
            agree.performClick();
        }
    }

    /** A tap lands on the innermost clickable view under the finger */
    public static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void save(Activity activity, String name, View view) throws Exception {
        int width = 720;
        int height = 1280;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        write(activity, name, bitmap);
    }

    /** Saves the screen as its window lays it out (the test's phone size), drawn at twice that size */
    static void saveShown(Activity activity, String name) throws Exception {
        saveShown(activity, name, activity.getWindow().getDecorView());
    }

    /** The same for a view (a dialog's window) as it is laid out */
    static void saveShown(Activity activity, String name, View view) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        view.draw(canvas);
        write(activity, name, bitmap);
    }

    /** Saves the screen as saveShown does, with a dialog over it where its window's gravity puts it (centre or bottom) */
    static void saveShown(Activity activity, String name, Dialog dialog) throws Exception {
        View view = activity.getWindow().getDecorView();
        View top = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2, 2);
        view.draw(canvas);
        canvas.drawColor(0x80000000); // the dialog's dim
        boolean bottom = (dialog.getWindow().getAttributes().gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK)
                == android.view.Gravity.BOTTOM;
        canvas.translate((view.getWidth() - top.getWidth()) / 2f, (view.getHeight() - top.getHeight()) / (bottom ? 1f : 2f));
        top.draw(canvas);
        write(activity, name, bitmap);
    }

    private static void write(Activity activity, String name, Bitmap bitmap) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen " + name + " (" + activity.getClass().getName() + ")");
    }
}
