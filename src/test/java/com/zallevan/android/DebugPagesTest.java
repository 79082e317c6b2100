package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.LevelTestActivity;
import com.welnotix.android.activity.settings.AboutActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.framework.modules.exception.ExceptionSendActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.hook.UncaughtExceptionHandlerWhitList;
import com.welnotix.android.framework.utils.okhttp.ui.OkHttpStatisticsActivity;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.widget.window.FloatWindowManager;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import tinker.welnotix.android.BuildInfo;
import tinker.welnotix.android.util.MemeSopHixHelper;

/**
 * The debug pages, reached the user's way: ten taps on the About page's app icon turn debug mode on, the
 * page's debug row opens the debug float, and the float opens the network inspector (the requests the app made,
 * their traces, the level test page). In debug mode a crash opens the crash reporter's page through its implicit
 * action; seven taps on the update row run the Sophix patch query. The crash guard's whitelist rule.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPagesTest {

    @Test
    public void debugModeFromTheAboutPageOpensTheInspectorAndTheCrashPage() throws Exception {
        Application app = StartApp.startApp("13987650031");
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the app's overlay in the system settings
        AboutActivity about = openAbout(app);
        assertEquals(View.GONE, about.findViewById(R.id.rlDebug).getVisibility());
        taps(about.findViewById(R.id.app_icon_view), 10);
        idle();
        assertTrue(ShadowToast.showedToast("开启调试 --true--"));
        assertTrue(EnvironmentUtils.Config.isDebugMode());

        // the page again: its debug row shows and opens the float
        about.finish();
        about = openAbout(app);
        assertEquals(View.VISIBLE, about.findViewById(R.id.rlDebug).getVisibility());
        tap(about.findViewById(R.id.tvDebug));
        View floatView = FloatWindowManager.INSTANCE.getFloatView();
        assertTrue(floatView != null && floatView.getVisibility() == View.VISIBLE);
        // a drag only moves the float: the release opens nothing
        drag(floatView, 30);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // seven taps on the update row: the patch query (Flint's config for this build and tag, then Sophix's answer)
        String env = EnvironmentUtils.Config.getEnv();
        String tag = EnvironmentUtils.Config.getLocalTag();
        StartApp.putConfig("meme/android", "{\"feature_open\":false,\"sopHixPatchConfig\":{\"map\":{\"" + env
                + "\":{\"verison\":\"" + BuildInfo.VERSION_NAME + "\",\"patchTag\":{\"" + EnvironmentUtils.Config.getBasePackage()
                + "\":[{\"tag\":\"" + tag + "\",\"handlePatchVersions\":3}]}}}}}");
        taps(about.findViewById(R.id.A074b004), 7);
        for (int i = 0; i < 20 && !ShadowToast.showedToast(BuildInfo.VERSION_NAME + "热更针对当前tag:" + tag + "，开始查询"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(ShadowToast.showedToast("开始检测补丁"));
        assertTrue(ShadowToast.showedToast(BuildInfo.VERSION_NAME + "热更针对当前tag:" + tag + "，开始查询"));
        // Sophix found no new patch: no patch version is kept
        assertEquals(0, MemeSopHixHelper.instance.getLocalPatchVersion());

        // the follow list as the follow tab loads it, through the app's request classes (a client with debug timing)
        assertTrue(new GetMethodRequest<FavStarListResult>(FavStarListResult.class, APIConfig.getApiUrl(), "user/following")
                .addPath(UserUtils.getTokenKey()).execute().isSuccess());

        // the float opens the inspector: the requests made since debug mode went on, and their traces
        floatView.performClick();
        OkHttpStatisticsActivity inspector = Robolectric.buildActivity(OkHttpStatisticsActivity.class,
                StartApp.nextStarted(app, OkHttpStatisticsActivity.class)).setup().get();
        idle();
        String count = ((TextView) inspector.findViewById(R.id.tvTitle)).getText().toString();
        assertTrue(count, count.startsWith("请求数量：") && Integer.parseInt(count.substring(5)) > 0);
        RecyclerView requests = inspector.findViewById(R.id.recyclerView);
        assertEquals(Integer.parseInt(count.substring(5)), requests.getAdapter().getItemCount());
        inspector.findViewById(R.id.tvTime).performClick();
        RecyclerView traces = inspector.findViewById(R.id.recyclerView);
        assertTrue(traces != requests && traces.getAdapter().getItemCount() > 0);

        inspector.findViewById(R.id.tvLevel).performClick();
        LevelTestActivity level = Robolectric.buildActivity(LevelTestActivity.class,
                StartApp.nextStarted(app, LevelTestActivity.class)).setup().get();
        assertTrue(((ViewGroup) level.findViewById(R.id.llLevelContent)).getChildCount() > 0);

        // a crash in debug mode: the crash reporter sends its implicit action, which opens the crash page
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        Intent crash = shadowOf(app).getNextStartedActivity();
        ResolveInfo page = app.getPackageManager().resolveActivity(crash, 0);
        assertEquals(ExceptionSendActivity.class.getName(), page.activityInfo.name);
        assertEquals(IllegalStateException.class.getName(), crash.getStringExtra(Intent.EXTRA_SUBJECT));
        Robolectric.buildActivity(ExceptionSendActivity.class, crash.setClassName(app, page.activityInfo.name)).setup();
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_main_content_text);
        assertTrue(shown.isShown());
        assertEquals(app.getString(R.string.exception_dialog_message), shown.getText().toString());
    }

    /** The crash guard's whitelist: these crashes are only reported, any other goes on to the previous handler */
    @Test
    public void theCrashGuardOnlyReportsWhitelistedCrashes() throws Exception {
        Method rule = UncaughtExceptionHandlerWhitList.class.getDeclaredMethod("shouldUseDefaultHandler",
                Thread.class, Throwable.class);
        rule.setAccessible(true);
        UncaughtExceptionHandlerWhitList guard = new UncaughtExceptionHandlerWhitList();
        Thread main = Looper.getMainLooper().getThread();
        assertFalse((Boolean) rule.invoke(guard, main, new TimeoutException()));
        assertFalse((Boolean) rule.invoke(guard, main, new NoSuchElementException()));
        assertFalse((Boolean) rule.invoke(guard, main, new IllegalArgumentException("Unexpected TLS version: NONE")));
        assertFalse((Boolean) rule.invoke(guard, new Thread("push_client_thread"), new NullPointerException()));
        assertTrue((Boolean) rule.invoke(guard, main, new NullPointerException()));
        assertTrue((Boolean) rule.invoke(guard, main, new IllegalArgumentException("bad")));
    }

    /** The About page as the settings page's row opens it */
    private static AboutActivity openAbout(Application app) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.A055b010).performClick();
        return Robolectric.buildActivity(AboutActivity.class, StartApp.nextStarted(app, AboutActivity.class)).setup().get();
    }

    /** Quick taps of a finger on the view */
    private static void taps(View view, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    /** A finger on the view moves the given distance right and down, then lifts */
    private static void drag(View view, int distance) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1 + distance, 1 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1 + distance, 1 + distance, 0));
        idle();
    }

    /** A tap lands on the innermost clickable view under the finger */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
