package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.widget.dialog.LoginFailedDialog;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.welnotix.android.activity.AppLoginActivity;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.EntryMobileLoginActivity;
import com.welnotix.android.activity.user.account.EntryMemeNumLoginActivity;
import com.welnotix.android.activity.user.account.SmsCodeActivity;
import com.welnotix.android.activity.user.account.VeriyPhoneActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.ThridLoginActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import androidx.viewpager.widget.ViewPager;
import com.welnotix.android.activity.FirstGuideActivity;
import com.welnotix.android.activity.VersionUpdateActivity;
import com.welnotix.android.cloudapi.data.VersionInfo;
import com.welnotix.android.fragment.login.QuickAccountForgetActivity;
import com.welnotix.android.fragment.login.QuickEditInfoActivity;
import com.welnotix.android.fragment.login.QuickSetPwdActivity;
import com.welnotix.android.fragment.login.QuickVerifySmsActivity;
import com.welnotix.android.fragment.login.QuickLoginPhoneFragment;
import com.welnotix.android.framework.utils.UserUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The login pages beyond the SMS login, against the backend stand-in: the account page's password login (a wrong
 * password gets the stand-in's message), the "please log in" page a login-required spot opens (its one-tap login
 * not verified here, it falls back to phone login), and the quick profile page after registration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginPagesTest {

    @Test
    public void passwordLoginRefusesAWrongPasswordAndOpensMainWithTheRightOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String account = "13800000041";
        Activity login = openLoggedOut(EntryLoginActivity.class, account, "Right123");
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
        // an empty name gets the check's word and the page stays for the user to fix it
        ((EditText) edit.findViewById(R.id.tvNameEdit)).setText("");
        edit.findViewById(R.id.tvConfrim).performClick();
        assertEquals(edit.getString(R.string.nickname_must_not_be_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.tvNameEdit)).setText("小李子");
        edit.findViewById(R.id.tvConfrim).performClick();
        for (int i = 0; i < 20 && !"小李子".equals(UserUtils.getUserInfoResult().getData().getNickName()); i++) {
            run(1);
        }
        assertTrue(edit.isFinishing());
        assertEquals("小李子", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getNickName());
    }

    /**
     * Forgotten password for an account that has logged in on this device: the phone's SMS code, the phone's account
     * picked, a new password set; back on the account page the saved-accounts list shows the account, the back key
     * with it open leaves the page, the id typed again lists it and the new password logs in with the list open, and
     * the stand-in takes the new password, not the old one
     */
    @Test
    public void aForgottenPasswordIsResetThroughSmsAndTheNewOneLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String phone = "13800000044";
        Activity login = openLoggedOut(EntryLoginActivity.class, phone, "Old12345");
        tick(login);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        Intent main = StartApp.runUntilNextActivity(app, Robolectric.buildActivity(ThridLoginActivity.class,
                tapLogin(app, login, phone, "Old12345")).setup().get(), 1);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String id = String.valueOf(UserUtils.getUserId());
        UserUtils.logout();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login page the logout itself opens
        }
        ActivityController<EntryLoginActivity> page = Robolectric.buildActivity(EntryLoginActivity.class).setup();
        login = page.get();
        run(2);
        tick(login);
        login.findViewById(R.id.itemMeme).performClick();
        run(1);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages started before the user acts
        }
        login.findViewById(R.id.tvForgetPassword).performClick();
        Activity verify = Robolectric.buildActivity(QuickVerifySmsActivity.class,
                StartApp.nextStarted(app, QuickVerifySmsActivity.class)).setup().get();
        ((EditText) verify.findViewById(R.id.etAccount)).setText(phone);
        verify.findViewById(R.id.tvVerityBut).performClick();
        run(2);
        assertTrue(verify.findViewById(R.id.etVerity).hasFocus()); // the code sent, the typing goes to its field
        ((EditText) verify.findViewById(R.id.etVerity)).setText(StartApp.issuedSmsCode(phone));
        verify.findViewById(R.id.tvSmsCheck).performClick();
        run(3);
        Activity accounts = Robolectric.buildActivity(QuickAccountForgetActivity.class,
                StartApp.nextStarted(app, QuickAccountForgetActivity.class)).setup().get();
        run(2);
        StartApp.tap(StartApp.findText(accounts.getWindow().getDecorView(), "用户0044"));
        accounts.findViewById(R.id.tvNextStep).performClick();
        ActivityController<QuickSetPwdActivity> setPwd = Robolectric.buildActivity(QuickSetPwdActivity.class,
                StartApp.nextStarted(app, QuickSetPwdActivity.class)).setup();
        ((EditText) setPwd.get().findViewById(R.id.etPwd)).setText("New12345");
        setPwd.get().findViewById(R.id.tvSubmit).performClick();
        for (int i = 0; i < 20 && !setPwd.get().isFinishing(); i++) {
            run(1);
        }
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        setPwd.pause().stop().destroy(); // the page closes as it finishes
        run(1);

        // back on the account page: the reset account is filled in and its saved login listed under it
        assertEquals(id, ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        PopupWindow saved = shadowOf(app).getLatestPopupWindow(); // the account typed in matches the saved login
        assertTrue(saved.isShowing());
        StartApp.save(login, "login-saved-accounts", saved.getContentView()); // laid out as on a screen
        StartApp.save(login, "login-saved-accounts", saved.getContentView());
        ListView rows = saved.getContentView().findViewById(R.id.listView);
        View row = rows.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.txt_fast_login_name)).getText().toString().endsWith(" " + id));
        login.onBackPressed(); // the back key with the list open: the login choices again
        run(1);
        StartApp.save(login, "login-back-from-account", login.getWindow().getDecorView());
        assertEquals(null, login.findViewById(R.id.etAccount));
        login.findViewById(R.id.itemMeme).performClick(); // the account page again, the id typed lists the saved login
        run(1);
        ((EditText) login.findViewById(R.id.etAccount)).setText(id);
        run(1);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        ((EditText) login.findViewById(R.id.etVerity)).setText("New12345"); // logged in with the list open
        Intent next = StartApp.runUntilNextActivity(app, Robolectric.buildActivity(ThridLoginActivity.class,
                tapLoginButton(app, login)).setup().get(), 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        run(1); // the page finishes 500 ms after ISSUE_LOGIN_FINISH_TO_MAIN (EntryLoginActivity)
        assertTrue(login.isFinishing());
        page.pause().stop().destroy();
        assertEquals(phone, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());
        assertEquals(1, passwordLoginElsewhere(phone, "New12345"));
        assertEquals(1005, passwordLoginElsewhere(phone, "Old12345")); // ResultCode ERROR_CODE_1005, 密码不正确
    }

    /** The login screen opened for a frozen account (id -2) shows the frozen dialog and stays until it is closed */
    @Test
    public void theFrozenAccountDialogShowsAndItsCloseEndsTheLoginScreen() throws Exception {
        WebPagesTest.trackActivities(); // the dialog shows only on a screen the app's page list holds
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ThridLoginActivity> login = Robolectric.buildActivity(ThridLoginActivity.class,
                new Intent(app, ThridLoginActivity.class).putExtra(ThridLoginActivity.ID, -2)).setup();
        run(1);
        Dialog frozen = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(frozen), frozen != null && frozen.isShowing() && WalletPayTest.texts(frozen.getWindow()
                .getDecorView()).contains(app.getString(R.string.your_account_be_frozen_if_you_have_any_questions_contact_official_customer_service)));
        assertFalse(login.get().isFinishing());
        frozen.dismiss();
        run(1);
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy(); // a screen left open would take the next test's login
    }

    /**
     * A token the stand-in refuses (one it does not hold, as an expired one): the user info the me tab asks for as it
     * shows drops the login, and the dialog's 重新登录 opens the login screen
     */
    @Test
    public void aRefusedTokenDropsTheLoginAndItsDialogOpensTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        MainActivity main = HomeListsTest.openMain("13800000045");
        run(3); // the login's own requests settle first
        AccessTokenResult refused = new Gson().fromJson("{\"access_token\":\"a0refused\",\"refresh_token\":\"r0refused\","
                + "\"expires_in\":7200}", AccessTokenResult.class);
        refused.update();
        Cache.setAccessTokenResult(refused);
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(3).view.performClick(); // the me tab asks for the user info
        for (int i = 0; i < 50 && UserUtils.isLoggedIn(); i++) {
            run(1);
        }
        assertFalse(UserUtils.isLoggedIn());
        assertEquals("", UserUtils.getTokenKey());
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof LoginFailedDialog && shown.isShowing()) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            // the app's page tracker (a singleton of the first test's app in this JVM) names a login page as the current
            // one: the app tells the user in a message instead of its dialog
            assertEquals("您的身份信息已过期，请重新登录。", ShadowToast.getTextOfLatestToast());
            return;
        }
        dialog.findViewById(R.id.tvRetry).performClick();
        StartApp.nextStarted(app, EntryLoginActivity.class);
    }

    /**
     * The older start screens, opened from the manifest: the first-run guide goes on to the login screen on a tap (no
     * one logged in); the version-update page shows a release the stand-in publishes and its button downloads the
     * release's file from the stand-in (the browser's download here: no download service on this device)
     */
    @Test
    public void theFirstGuideGoesToLoginAndTheUpdatePageDownloadsTheStandInsRelease() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login page the logout itself opens
        }
        Activity guide = Robolectric.buildActivity(FirstGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.id_first_guide_pager);
        StartApp.tap(pager.getChildAt(0));
        StartApp.nextStarted(app, EntryLoginActivity.class);
        assertTrue(guide.isFinishing());

        HttpURLConnection publish = (HttpURLConnection) new URL("https://cryolite.backend.example/__dev/app/release").openConnection();
        publish.setRequestMethod("PUT");
        publish.setDoOutput(true);
        publish.setRequestProperty("Content-Type", "application/json");
        publish.getOutputStream().write("{\"version_code\":902,\"title\":\"新版本\",\"items\":[\"修复登录问题\"]}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, publish.getResponseCode());
        JsonObject release = get("https://cryolite.backend.example/api/v1/app/update?version_code=1");
        VersionInfo info = new VersionInfo(); // what the update check hands the page: the release's name, file and notes
        info.setVersionName(release.get("version_code").getAsString());
        info.setDownloadUrl(release.get("apk_url").getAsString());
        info.setUpdateLog(release.getAsJsonObject("desc").getAsJsonArray("items").get(0).getAsString());
        Activity update = Robolectric.buildActivity(VersionUpdateActivity.class,
                new Intent(app, VersionUpdateActivity.class).putExtra(VersionUpdateActivity.INTENT_KEY_VERION_INFO, info)).setup().get();
        String shown = ((TextView) update.findViewById(R.id.update_content)).getText().toString();
        assertTrue(shown, shown.contains("902") && shown.contains("修复登录问题"));
        update.findViewById(R.id.update_id_ok).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        HttpURLConnection apk = (HttpURLConnection) new URL(download.getDataString()).openConnection();
        try (java.io.InputStream in = apk.getInputStream()) {
            assertEquals("release 902\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The older login screens, opened from the manifest: the meme-number page's login refuses a wrong password with
     * its hint and opens the main page with the right one; the phone page's login, its number not verified by the
     * one-tap service here, goes to the SMS page, which sends the code the stand-in issues, and the code logs in; the
     * phone check page goes home when skipped (its next step waits on the captcha service, which refuses here)
     */
    @Test
    public void theOlderLoginScreensLogInByPasswordAndBySmsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String account = "13800000046";
        Activity meme = openLoggedOut(EntryMemeNumLoginActivity.class, account, "Right123");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages started before the user acts
        }
        ((EditText) meme.findViewById(R.id.et_login_user_name)).setText(account);
        ((EditText) meme.findViewById(R.id.id_user_password)).setText("Wrong123");
        tick(meme);
        meme.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 20 && !meme.findViewById(R.id.login_pass_error_hint).isShown(); i++) {
            run(1);
        }
        assertTrue(meme.findViewById(R.id.login_pass_error_hint).isShown());
        assertFalse(UserUtils.isLoggedIn());
        ((EditText) meme.findViewById(R.id.id_user_password)).setText("Right123");
        meme.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class.getName(), StartApp.runUntilNextActivity(app, meme, 1).getComponent().getClassName());
        assertEquals(account, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());

        UserUtils.logout();
        run(1);
        String phone = "13800000047";
        Activity mobile = Robolectric.buildActivity(EntryMobileLoginActivity.class).setup().get();
        run(2);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages started before the user acts
        }
        ((EditText) mobile.findViewById(R.id.login_phone_number)).setText(phone);
        tick(mobile);
        mobile.findViewById(R.id.A082b003).performClick();
        run(2);
        Activity sms = Robolectric.buildActivity(SmsCodeActivity.class, StartApp.nextStarted(app, SmsCodeActivity.class)).setup().get();
        run(2);
        ((EditText) sms.findViewById(R.id.sms_code_edit_text)).setText(StartApp.issuedSmsCode(phone));
        assertEquals(MainActivity.class.getName(), StartApp.runUntilNextActivity(app, sms, 2).getComponent().getClassName());
        assertEquals(phone, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());

        // the phone check page a first third-party login opens: a number typed lets its next on, skipping it goes home
        Activity verify = Robolectric.buildActivity(VeriyPhoneActivity.class).setup().get();
        ((EditText) verify.findViewById(R.id.login_phone_number)).setText("13800000048");
        assertTrue(verify.findViewById(R.id.next_btn).isEnabled());
        verify.findViewById(R.id.skip_btn).performClick();
        StartApp.nextStarted(app, MainActivity.class);
        assertTrue(verify.isFinishing());
    }

    /** No one logged in on this device, the account and its password made elsewhere, and a login page opened */
    private static Activity openLoggedOut(Class<? extends Activity> page, String account, String password) throws Exception {
        UserUtils.logout();
        StartApp.bindServices(RuntimeEnvironment.getApplication());
        passwordLoginElsewhere(account, password);
        Activity activity = Robolectric.buildActivity(page).setup().get();
        run(2);
        return activity;
    }

    /** Types account and password on the account page and taps login: the login screen it starts */
    private static Intent tapLogin(Application app, Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etVerity)).setText(password);
        return tapLoginButton(app, login);
    }

    /**
     * Taps the account page's login, again while nothing opens (the page starts the login screen at most once in 1.5 s,
     * and an earlier test's login may be that recent), as a user taps again: the login screen it starts
     */
    private static Intent tapLoginButton(Application app, Activity login) throws Exception {
        tick(login);
        login.findViewById(R.id.itemLogin).performClick();
        for (int i = 0; i < 10 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(200);
            login.findViewById(R.id.itemLogin).performClick();
        }
        return StartApp.nextStarted(app, ThridLoginActivity.class);
    }

    /** A password login on another device (the first one makes the account with this password): the result's code */
    private static int passwordLoginElsewhere(String account, String password) throws Exception {
        HttpURLConnection other = (HttpURLConnection) new URL("https://user.backend.example/oauth2/token").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write(("grant_type=password&username=" + account + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        // a refusal comes with HTTP 400: oauth2/token is the token refresh's Retrofit endpoint too
        try (java.io.InputStream in = other.getResponseCode() < 400 ? other.getInputStream() : other.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsInt();
        }
    }

    private static JsonObject get(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void tick(Activity activity) {
        CompoundButton agree = activity.findViewById(R.id.check_box_agreenment);
        if (agree != null && agree.isShown() && !agree.isChecked()) {
            agree.performClick();
        }
    }
}
