package com.welnotix.android.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.FirstGuideActivity;
import com.welnotix.android.activity.ThridLoginActivity;
import com.welnotix.android.activity.user.account.EntryMemeNumLoginActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.R;
import com.zallevan.android.StartApp;
import com.welnotix.android.activity.settings.SettingsAccountSecurityActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens against the backend stand-in: password login on the account page (and its message for a
 * wrong password), the forgotten-password flow, logout and a refused token, and the screens only the manifest starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Test
    public void passwordLoginOpensMainAndAWrongPasswordGetsTheMessage() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        // a new account: the first password login makes it
        Intent ok = passwordLogin(app, "13800000031", "secret1");
        assertEquals(MainActivity.class.getName(), ok.getComponent().getClassName());
        assertTrue(UserUtils.isLoggedIn());
        UserUtils.logout();
        Intent wrong = passwordLogin(app, "13800000031", "secret2");
        assertEquals(null, wrong);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(!UserUtils.isLoggedIn());
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        String phone = "13800000032";
        assertEquals(MainActivity.class.getName(), passwordLogin(app, phone, "Old12345").getComponent().getClassName());
        UserUtils.logout();

        // the account page's 忘记密码 opens the SMS check for a reset
        ActivityController<EntryLoginActivity> loginController = Robolectric.buildActivity(EntryLoginActivity.class).setup();
        Activity login = loginController.get();
        run(2);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        login.findViewById(R.id.tvForgetPassword).performClick();
        Intent verifyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickVerifySmsActivity.class.getName(), verifyIntent.getComponent().getClassName());
        Activity verify = Robolectric.buildActivity(QuickVerifySmsActivity.class, verifyIntent).setup().get();
        run(1);
        ((EditText) verify.findViewById(R.id.etAccount)).setText(phone);
        verify.findViewById(R.id.tvVerityBut).performClick();
        run(2);
        ((EditText) verify.findViewById(R.id.etVerity)).setText(StartApp.issuedSmsCode(phone));
        verify.findViewById(R.id.tvSmsCheck).performClick();
        run(3);
        Intent forgetIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickAccountForgetActivity.class.getName(), forgetIntent.getComponent().getClassName());

        // the phone's one account is listed: the user picks it and goes on
        Activity forget = Robolectric.buildActivity(QuickAccountForgetActivity.class, forgetIntent).setup().get();
        run(3);
        RecyclerView accounts = forget.findViewById(R.id.recyclerView);
        accounts.measure(0, 0);
        accounts.layout(0, 0, 720, 1280);
        assertEquals(1, accounts.getAdapter().getItemCount());
        accounts.getChildAt(0).performClick();
        forget.findViewById(R.id.tvNextStep).performClick();
        Intent setIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickSetPwdActivity.class.getName(), setIntent.getComponent().getClassName());

        Activity set = Robolectric.buildActivity(QuickSetPwdActivity.class, setIntent).setup().get();
        ((EditText) set.findViewById(R.id.etPwd)).setText("New12345");
        set.findViewById(R.id.tvSubmit).performClick();
        run(3);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        loginController.pause().stop().destroy();

        // the old password is refused, the new one logs in
        assertEquals(null, passwordLogin(app, phone, "Old12345"));
        assertEquals(MainActivity.class.getName(), passwordLogin(app, phone, "New12345").getComponent().getClassName());
    }

    @Test
    public void logoutAndARefusedTokenGoBackToLogin() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        passwordLogin(app, "13800000033", "Pass1234");
        assertTrue(UserUtils.isLoggedIn());

        // 账号与安全's 退出登录, confirmed: the login screen opens and the token is dropped
        Activity security = Robolectric.buildActivity(SettingsAccountSecurityActivity.class).setup().get();
        run(1);
        security.findViewById(R.id.txtAccountogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        StartApp.tap(StartApp.findText(confirm.getWindow().getDecorView(), app.getString(R.string.logout)));
        run(1);
        assertEquals(EntryLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!UserUtils.isLoggedIn() && !UserUtils.hasAccessToken());

        // logged in again, then the same account logs in elsewhere: the backend refuses this token
        passwordLogin(app, "13800000033", "Pass1234");
        assertTrue(UserUtils.isLoggedIn());
        String old = UserUtils.getTokenKey();
        HttpURLConnection other = (HttpURLConnection) new URL("https://user.backend.example/oauth2/token").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write("grant_type=password&username=13800000033&password=Pass1234".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        run(5);
        assertTrue(!UserUtils.isLoggedIn() && !old.equals(UserUtils.getTokenKey()));
    }

    @Test
    public void thirdPartyFallbacksAndTheOlderScreens() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        // the account page's WeChat button: no WeChat here, the app's message and back to the login page
        Activity login = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
        run(2);
        tick(login);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        tick(login);
        login.findViewById(R.id.ivWechat).performClick();
        Intent wechat = shadowOf(app).getNextStartedActivity();
        Activity thrid = Robolectric.buildActivity(ThridLoginActivity.class, wechat).setup().get();
        run(1);
        assertEquals(app.getString(R.string.wechat_not_detected_please_choose_another_login_mode), ShadowToast.getTextOfLatestToast());
        assertTrue(thrid.isFinishing() && !UserUtils.isLoggedIn());

        // the first-run guide goes on to the login screen
        Intent next = StartApp.runUntilNextActivity(app, Robolectric.buildActivity(FirstGuideActivity.class).setup().get(), 2);
        assertEquals(EntryLoginActivity.class.getName(), next.getComponent().getClassName());

        // the older account login: an account and its password log in
        passwordLogin(app, "13800000034", "Pass1234");
        UserUtils.logout();
        Activity older = Robolectric.buildActivity(EntryMemeNumLoginActivity.class).setup().get();
        run(1);
        tick(older);
        ((EditText) older.findViewById(R.id.et_login_user_name)).setText("13800000034");
        ((EditText) older.findViewById(R.id.id_user_password)).setText("Pass1234");
        older.findViewById(R.id.login_btn).performClick();
        run(4);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals("13800000034", UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());
    }

    /** The account page of the login screen: account and password typed, the login button tapped */
    private static Intent passwordLogin(Application app, String account, String password) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // those started before
        }
        ActivityController<EntryLoginActivity> controller = Robolectric.buildActivity(EntryLoginActivity.class).setup();
        Activity login = controller.get();
        run(2);
        tick(login);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etVerity)).setText(password);
        tick(login);
        login.findViewById(R.id.itemLogin).performClick();
        Intent thrid = shadowOf(app).getNextStartedActivity();
        assertEquals(ThridLoginActivity.class.getName(), thrid.getComponent().getClassName());
        ActivityController<ThridLoginActivity> thridController = Robolectric.buildActivity(ThridLoginActivity.class, thrid).setup();
        Intent next = StartApp.runUntilNextActivity(app, thridController.get(), 1);
        thridController.pause().stop().destroy();
        controller.pause().stop().destroy();
        return next;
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
