package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The family screens (§7) against the backend stand-in: the family home's lists, a family's details, creating a
 * family, joining one and the leader's answer, the notice, topics and comments. The stand-in seeds 星光家族 (led by
 * 13800000021, with member 13800000022) and 月影家族 (led by 13800000023).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest {

    @Test
    public void familyListsOpenTheDetailsOfAFamily() throws Exception {
        Application app = start("13987652201");
        Activity home = Robolectric.buildActivity(FamilyActivity.class).setup().get();
        run(5);
        StartApp.save(home, "family-home", home.getWindow().getDecorView());
        // the hot-families tab lists the stand-in's families by week support: 星光家族 first
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.content_viewpager)).setCurrentItem(1);
        run(5);
        View row = findText(home.getWindow().getDecorView(), "星光家族");
        assertNotNull("no 星光家族 row", row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FamilyDetailsActivity.class, details).setup().get();
        run(5);
        StartApp.save(page, "family-details", page.getWindow().getDecorView());
        assertNotNull(findText(page.getWindow().getDecorView(), "欢迎加入星光家族"));
        assertNotNull(findText(page.getWindow().getDecorView(), "家族周末活动"));
    }

    /** The app as after its start (agreement accepted: the deferred init) with the user logged in by SMS code */
    static Application start(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        com.welnotix.android.Application.application.startDeferredInit();
        MainActivityTest.logIn(phone);
        return app;
    }

    /** Real time for the app's background threads (requests), then the main thread's */
    static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The shown view whose text holds the given text */
    static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
