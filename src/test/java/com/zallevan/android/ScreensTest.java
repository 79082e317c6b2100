package com.zallevan.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import com.google.gson.Gson;
import com.welnotix.android.cloudapi.data.VersionInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.request.PayBuilder;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every activity of the manifest opens from the intent the app starts it with, shows its layout (or finishes
 * itself where its code says so) under a header that is not the app's name, and closes again without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** What the callers always hand an activity (extras, or state they set first), taken from a real caller */
    private static final Map<String, Consumer<Intent>> CALLERS = new HashMap<>();

    static {
        // PPUIManager.openPersonInfo
        CALLERS.put("PersonInfoActivity", i -> i.putStringArrayListExtra("EXTRA_USER_ID", new ArrayList<>(List.of("10001"))));
        // RongIM.startConversation: the kit's conversation link
        CALLERS.put("ImConversationActivity", i -> i.setData(android.net.Uri.parse("rong://com.zallevan.android/conversation/private?targetId=10001")));
        // ShowUtils.startLiveActivity: a room card
        CALLERS.put("MobileLiveNewActivity", i -> new LiveIntentBuilder(i).putLiveInfoWithExtension(true, 10001, 10001, "", 0, "", "", 0, "", 0, 0, 0L, 0));
        // SearchFragment: a recommended category
        CALLERS.put("HomePublicActivity", i -> i.putExtra("intent_id", 8).putExtra("trend_title", "热门").putExtra("trend_id", 1L));
        // MountCenterActivity.onItemClick
        CALLERS.put("MountDetailsActivity", i -> i.putExtra("INTENT_KEY_NAME", bean(MountListResult.MountItem.class,
                "{\"_id\":1,\"name\":\"跑车\",\"coin_price\":1000}")).putExtra("INTENT_CURMILLIS_KEY", 0L).putExtra("INTENT_CURMOUNT_KEY", -1L));
        // PerfectBankCard, after the account is saved
        CALLERS.put("ApplyDrawnCash", i -> i.putExtra("INTENT_KEY_BANK_NAME", "招商银行")
                .putExtra("INTENT_KEY_BANK_CARD", "6225880012345678").putExtra("INTENT_KEY_TOTAL_CASH", 10000L));
        // PayActivity.onClick: PayDialogActivity.launch(this, payBuilder, true)
        CALLERS.put("PayDialogActivity", i -> {
            PayBuilder pay = new PayBuilder();
            pay.setBigDecimal(new BigDecimal("6"));
            i.putExtra("PAY_BUILD", pay).putExtra("TORESULTPAGE", true);
        });
        // no caller in the source: the extras the activity's own keys name
        CALLERS.put("VersionUpdateActivity", i -> i.putExtra("INTENT_KEY_VERION_INFO", bean(VersionInfo.class,
                "{\"versionName\":\"2.0.0\",\"fileSize\":5242880,\"updateLog\":\"修复问题\"}")));
        CALLERS.put("AuthorizeActivity", i -> i.putExtra("Authorize_Key", 3));
        CALLERS.put("HybridWebViewActivity", i -> i.putExtra("title", "活动"));
        // pages titled by their caller: RoomListNewAdapter's 推荐 row, a row of HelpActivity's list
        CALLERS.put("StarListActivity", i -> i.putExtra("intent_room_type", RoomListType.RECOMMEND_STAR));
        CALLERS.put("HelpWebActivity", i -> i.putExtra("intent_title", "常见问题"));
        // FamilyDetailsActivity opens the settings of the family it has cached
        CALLERS.put("FamilySettingsActivity", i -> Cache.saveMyFamily(bean(FamilyInfoResult.class,
                "{\"data\":{\"_id\":7,\"family_name\":\"家族\",\"leader_id\":10001}}")));
    }

    /** Base classes the manifest declares: they set no layout (nor title) of their own */
    private static final Set<String> NO_LAYOUT = Set.of("BaseActivity", "BaseTitleBarActivity", "ApplyStarBaseActivity", "ActionBarActivity");

    @Test
    public void everyActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames come once per frame interval as on a device, so a page that lays out again on every frame keeps to time
        ShadowChoreographer.setPaused(true);
        // every page but the launcher opens after the start chain, which runs the app's deferred init
        com.welnotix.android.Application.application.startDeferredInit();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setComponent(new ComponentName(app, info.name));
            CALLERS.getOrDefault(info.name.substring(info.name.lastIndexOf('.') + 1), i -> { }).accept(intent);
            String stage = "start";
            ActivityController<? extends Activity> built = null;
            try {
                // as Android does: a page that finishes itself in a lifecycle step goes no further
                ActivityController<? extends Activity> controller = built =
                        Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
                Activity activity = controller.get();
                int done = 0;
                for (Runnable step : new Runnable[] {controller::create, controller::start, () -> controller.postCreate(null),
                        controller::resume, controller::visible}) {
                    if (!activity.isFinishing()) {
                        step.run();
                        done++;
                    }
                }
                // two seconds on the page, in steps, so the page's requests (real threads) answer while it is open
                for (int tick = 0; tick < 10; tick++) {
                    Thread.sleep(30);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                }
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (activity.isFinishing()) {
                    System.out.println("[screens] finishes itself: " + info.name);
                } else if ((content == null || content.getChildCount() == 0) && !showsDialog(activity)
                        && !NO_LAYOUT.contains(activity.getClass().getSimpleName())) {
                    failures.add(info.name + ": no layout shown");
                } else if (!NO_LAYOUT.contains(activity.getClass().getSimpleName())
                        && StartApp.findText(activity.getWindow().getDecorView(), app.getString(R.string.app_name)) != null) {
                    failures.add(info.name + ": its header reads the app name, not the page's word");
                }
                stage = "close";
                if (done >= 4) {
                    controller.pause();
                }
                if (done >= 2) {
                    controller.stop();
                }
                controller.destroy();
                // what the page left scheduled runs now, not in the next page
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } catch (Throwable e) {
                failures.add(info.name + " (" + stage + "): " + describe(info.name, e));
                closeQuietly(built);
            }
        }
        assertTrue(failures.size() + " of " + activities.length + " activities fail:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    private static boolean showsDialog(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A page that crashed is taken down so that it does not run on into the next one */
    private static void closeQuietly(ActivityController<? extends Activity> controller) {
        try {
            if (controller != null) {
                controller.get().finish();
                controller.destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable ignored) {
            // the failure is already recorded
        }
    }

    /** The exception without the class loader notes of a ClassCastException */
    private static String brief(Throwable t) {
        return t.toString().replaceAll(" \\([^()]* are in unnamed module of loader [^()]*\\)", "");
    }

    private static <T> T bean(Class<T> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /** The root cause and the first frame of the app's own code it passed through (from the root outwards) */
    private static String describe(String name, Throwable e) {
        if (System.getProperty("screens.trace") != null) {
            System.out.println("[screens-trace] " + name);
            e.printStackTrace(System.out);
        }
        List<Throwable> chain = new ArrayList<>();
        for (Throwable t = e; t != null && !chain.contains(t); t = t.getCause()) {
            chain.add(0, t);
        }
        for (Throwable t : chain) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getClassName().matches("(com\\.(welnotix|elvedor|zallevan|dorviria)|tinker)\\..*")
                        && !frame.getClassName().startsWith(ScreensTest.class.getName())) {
                    return brief(chain.get(0)) + " at " + frame;
                }
            }
        }
        return brief(chain.get(0));
    }
}
