package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.welnotix.android.activity.AppLoginActivity;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.ThridLoginActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.fragment.login.QuickEditInfoActivity;
import com.welnotix.android.fragment.login.QuickLoginPhoneFragment;
import com.welnotix.android.framework.utils.UserUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The login pages beyond the SMS login, against the backend stand-in: the account page's password login (a wrong
 * password gets the stand-in's message), the "please log in" page a login-required spot opens (its one-tap login
 * not verified here, it falls back to phone login), and the quick profile page after registration.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    /**
     * The app's crash guard (UncaughtExceptionHandlerWhitList) an earlier test of this JVM installed would answer a
     * background thread's exception of this test by looping this test's main looper for ever
     */
    @Before
    public void dropEarlierCrashGuard() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndOpensMainWithTheRightOne() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        String account = "13800000041";
        passwordLoginElsewhere(account, "Right123"); // the account and its password exist

        Activity login = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
        run(2);
        tick(login);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        ActivityController<ThridLoginActivity> wrong = Robolectric.buildActivity(ThridLoginActivity.class,
                tapLogin(app, login, account, "Wrong123")).setup();
        for (int i = 0; i < 20 && !wrong.get().isFinishing(); i++) {
            run(1);
        }
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLoggedIn());
        wrong.pause().stop().destroy();

        Thread.sleep(1600); // the page starts the login screen at most once in 1.5 s
        Intent next = StartApp.runUntilNextActivity(app, Robolectric.buildActivity(ThridLoginActivity.class,
                tapLogin(app, login, account, "Right123")).setup().get(), 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserUtils.isLoggedIn());
        assertEquals(account, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());
    }

    @Test
    public void aLoginRequiredSpotOpensThePleaseLogInPageWhoseOneTapFallsBackToPhoneLogin() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(UserUtils.ensureLoggedIn());
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        Intent page = StartApp.nextStarted(app, AppLoginActivity.class);
        Activity appLogin = Robolectric.buildActivity(AppLoginActivity.class, page).setup().get();
        run(2);
        // no number verified by the one-tap service: the page's button is phone login, which opens the login screen's phone page
        assertEquals("手机登录", ((TextView) appLogin.findViewById(R.id.tvLogin)).getText().toString());
        tick(appLogin);
        appLogin.findViewById(R.id.layoutLogin).performClick();
        Intent phone = StartApp.nextStarted(app, EntryLoginActivity.class);
        assertEquals(QuickLoginPhoneFragment.class.getSimpleName(), phone.getStringExtra(EntryLoginActivity.REPLACEFRAGMENT));
        assertTrue(appLogin.isFinishing());
        Activity entry = Robolectric.buildActivity(EntryLoginActivity.class, phone).setup().get();
        run(1);
        assertTrue(entry.findViewById(R.id.tvVerityBut).isShown());
    }

    @Test
    public void quickEditInfoSavesTheNickname() throws Exception {
        MainActivityTest.logIn("13800000043");
        Activity edit = Robolectric.buildActivity(QuickEditInfoActivity.class).setup().get();
        String before = UserUtils.getUserInfoResult().getData().getNickName();
        assertTrue(((TextView) edit.findViewById(R.id.tvWelcome)).getText().toString().contains(before));
        ((EditText) edit.findViewById(R.id.tvNameEdit)).setText("小李子");
        edit.findViewById(R.id.tvConfrim).performClick();
        for (int i = 0; i < 20 && !"小李子".equals(UserUtils.getUserInfoResult().getData().getNickName()); i++) {
            run(1);
        }
        assertTrue(edit.isFinishing());
        assertEquals("小李子", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getNickName());
    }

    /** Types account and password on the account page and taps login: the login screen it starts */
    private static Intent tapLogin(Application app, Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etVerity)).setText(password);
        tick(login);
        login.findViewById(R.id.itemLogin).performClick();
        return StartApp.nextStarted(app, ThridLoginActivity.class);
    }

    /** A password login on another device: the first one makes the account with this password */
    private static void passwordLoginElsewhere(String account, String password) throws Exception {
        HttpURLConnection other = (HttpURLConnection) new URL("https://user.backend.example/oauth2/token").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write(("grant_type=password&username=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
    }

    private static void tick(Activity activity) {
        CompoundButton agree = activity.findViewById(R.id.check_box_agreenment);
        if (agree != null && agree.isShown() && !agree.isChecked()) {
            agree.performClick();
        }
    }

    private static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
