package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.elvedor.android.fragment.PPUser2Fragment;
import com.google.android.material.tabs.TabLayout;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.main.FavFragment;
import com.welnotix.android.fragment.main.MessageFragment;
import com.welnotix.android.fragment.main.PlazaFragment;
import com.welnotix.android.fragment.myinfo.MyInfoCenterFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.service.ToolsPreloadingervice;
import com.zallevan.android.fragment.XglHomeFragment;
import com.zallevan.android.fragment.XglRecomFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity as the login pages start it (MainActivity.startMainActivity) for a user logged in by SMS
 * code against the backend stand-in (run with -Ddevserver=N): its four tabs; tapping each one shows its
 * page, created and added (the home page with its three pages). Saves each tab's screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void tabsShowTheirPagesWhenSelected() throws Exception {
        logIn("13987654321");
        // the host's part: Android hands the bound service's binder (the tools process's service) to the app
        Application app = RuntimeEnvironment.getApplication();
        Intent tools = new Intent(app, ToolsPreloadingervice.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(tools, tools.getComponent(),
                Robolectric.buildService(ToolsPreloadingervice.class, tools).get().onBind(tools));

        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // its splash asks for the agreement first (this run's storage is new): the user accepts
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.laySplash).getVisibility());

        TabLayout tabs = activity.findViewById(R.id.sliding_tab);
        assertEquals(4, tabs.getTabCount());
        Class<?>[] pages = {XglHomeFragment.class, FavFragment.class, MessageFragment.class, MyInfoCenterFragment.class};
        String[] names = activity.getResources().getStringArray(R.array.radio_tabs_text);
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).view.performClick();
            idle();
            assertTrue(tabs.getTabAt(i).isSelected() && activity.isCurrentItem(i));
            Fragment page = shownPage(activity.getSupportFragmentManager(), pages[i]);
            assertTrue(pages[i].getSimpleName(), page.isAdded() && page.getView() != null);
            if (page instanceof XglHomeFragment) {
                ViewPager homePages = page.requireView().findViewById(R.id.mViewPager);
                assertEquals(3, homePages.getAdapter().getCount());
                for (Class<?> homePage : new Class<?>[] {XglRecomFragment.class, PlazaFragment.class, PPUser2Fragment.class}) {
                    assertTrue(homePage.getSimpleName(), shownPage(page.getChildFragmentManager(), homePage).getView() != null);
                }
            }
            StartApp.save(activity, "main-" + i + "-" + names[i], activity.getWindow().getDecorView());
        }
    }

    /** A first start: the app config (feature_open false) comes after the home is built, and the home shows its search */
    @Test
    public void theHomeShowsItsSearchOnAFirstStart() throws Exception {
        logIn("13987654322");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = StartApp.startMain(app);
        for (int i = 0; i < 30 && UserUtils.isFeatureEnabled(); i++) {
            Thread.sleep(100);
            idle();
        }
        idle();
        View search = shownPage(main.getSupportFragmentManager(), XglHomeFragment.class).requireView().findViewById(R.id.llSearch);
        assertTrue(search.isShown());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page opened itself
        }
        search.performClick();
        assertEquals(com.welnotix.android.activity.HomeSearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in as the login pages do: SMS code from the stand-in's dev path, then the SMS-login command */
    static void logIn(String phone) throws Exception {
        assertTrue(UserSystemAPI.requestSmsCode(SmsCodeType.LOGIN, "86", phone, null).execute().isSuccess());
        String code = StartApp.issuedSmsCode(phone);
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_SMS_CODE, true, phone, code,
                MainActivity.PROMOTER_ID, MainActivity.PROMOTER_USER_ID));
        // an earlier test of this JVM may have left its user logged in: wait for this phone's user
        for (int i = 0; i < 100 && !phone.equals(loggedInMobile()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(UserUtils.isLoggedIn() && phone.equals(loggedInMobile()));
        for (int i = 0; i < 4; i++) { // requests the earlier user's pages still had on their way come back first
            Thread.sleep(250);
            idle();
        }
    }

    private static String loggedInMobile() {
        UserInfoResult info = UserUtils.getUserInfoResult();
        return info == null || info.getData() == null || info.getData().getDetailInfo() == null
                ? null : info.getData().getDetailInfo().getMobile();
    }

    private static Fragment shownPage(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added: " + manager.getFragments());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
