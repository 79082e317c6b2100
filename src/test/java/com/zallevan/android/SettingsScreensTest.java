/*
 * Robolectric tests that walk the settings and account screens the way a user taps through them.
 * They log in through the shared helpers of ProfileScreensTest and MainActivityTest, tap a view,
 * and take the screen that tap started from open. They advance pending work with run, then check
 * toasts, dialogs and the page's views. Where a change must reach the server, they read it back
 * through UserSystemAPI, FriendAPI or the login Cache. Activities a test builds itself go into
 * ProfileScreensTest.built, the list the @After hook hands to destroyScreens so screens from one
 * test do not carry into the next. The static helpers at the end (start, find, findText, password,
 * text) are shared by all tests; find and findText are not private.
 */
package com.zallevan.android;

import static com.zallevan.android.ProfileScreensTest.meTab;
import static com.zallevan.android.ProfileScreensTest.open;
import static com.zallevan.android.ProfileScreensTest.run;
import static com.zallevan.android.ProfileScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import java.util.Map;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryLoginActivity;
import com.welnotix.android.activity.InviteCodeActivity;
import com.welnotix.android.activity.settings.AboutActivity;
import com.welnotix.android.activity.settings.HelpActivity;
import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.activity.settings.WXQQManageActivity;
import com.welnotix.android.cloudapi.data.NewUserGroup;
import com.google.gson.Gson;
import com.welnotix.android.activity.user.account.OtherSettingActivity;
import com.welnotix.android.activity.settings.ChangeSuccessAcitivity;
import com.welnotix.android.activity.user.account.BindPhoneActivity;
import com.welnotix.android.activity.user.account.BindSuccessActivity;
import com.welnotix.android.activity.user.account.ForgetPasswordActivity;
import com.welnotix.android.activity.user.account.SmsCodeActivity;
import com.welnotix.android.activity.user.account.SelectAccountActivity;
import com.welnotix.android.activity.user.account.GetDifficultActivity;
import com.welnotix.android.activity.user.account.LookForPasswordWithOnsPSActivity;
import com.welnotix.android.activity.user.account.MakePasswordActivity;
import com.welnotix.android.activity.user.account.SendTheVerificationCodeActivity;
import com.welnotix.android.activity.user.account.TelephonePrefixCodeActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.settings.SettingsAccountSecurityActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.verified.VerifiedActivity;
import com.welnotix.android.activity.settings.SettingsMessageNotifyActivity;
import com.welnotix.android.activity.friend.BlackListActivity;
import com.welnotix.android.activity.youngthMode.YoungthModeEntryActivity;
import com.welnotix.android.activity.youngthMode.YoungthModeGuideActivity;
import com.welnotix.android.activity.youngthMode.YoungthModeVideoActivity;
import com.welnotix.android.activity.youngthMode.YoungthSetupActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.PrivacyActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.activity.user.account.ChangePasswordActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.fragment.login.QuickVerifySmsActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.gyf.immersionbar.ImmersionBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens against the backend stand-in, opened from the me tab's settings button as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /**
     * Runs after every test, including a failed one, so screens built or opened during that test
     * are handed to the shared cleanup.
     */
    @After
    public void closeScreens() {
        ProfileScreensTest.destroyScreens();
    }

    /** A user of a user name and password binds a phone with the code sent to it and changes the password */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void accountSecurityBindsAPhoneAndChangesThePassword() throws Exception {
        // Logs in by user name and password rather than by phone, so the account starts with no
        // phone bound.
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "h20user", "Abcd1234"));
        // The login command completes asynchronously, so this polls at most 30 times, calling
        // run(1) each pass, until a positive user id appears; if it never does, the later steps
        // fail rather than hang.
        for (int i = 0; i < 30 && UserUtils.getUserId() <= 0; i++) {
            run(1);
        }
        // A few more rounds after the id appears, so the work that follows login has run before
        // the me tab is opened.
        run(3);
        MainActivity main = meTab();
        tap(main.findViewById(R.id.imgMyInfoSettings));
        SettingsActivity settings = open(SettingsActivity.class);
        // The view A055b001 is whatever the settings page ties to the account security screen; the
        // test only relies on the open that follows it.
        tap(settings.findViewById(R.id.A055b001));
        SettingsAccountSecurityActivity security = open(SettingsAccountSecurityActivity.class);
        // Checked before anything is bound: the account has only a user name and password, so the
        // tip text and the password row are expected here.
        assertEquals("您的账号存在安全风险，请完善相关信息", text(security, R.id.tvPhoneTips));
        assertEquals(View.VISIBLE, security.findViewById(R.id.itemPassword).getVisibility());

        // bind a phone: a wrong code gets the stand-in's message, the code sent binds it
        tap(security.findViewById(R.id.itemPhone));
        // Tapping the phone row is expected to open the quick SMS verify page, which this test
        // uses as the bind page.
        QuickVerifySmsActivity bind = open(QuickVerifySmsActivity.class);
        ((EditText) bind.findViewById(R.id.etAccount)).setText("13900000201");
        // Asks for a code to be sent; run(2) then lets the request finish so
        // StartApp.issuedSmsCode has a code for the number.
        tap(bind.findViewById(R.id.tvVerityBut));
        run(2);
        ((EditText) bind.findViewById(R.id.etVerity)).setText("000000".equals(StartApp.issuedSmsCode("13900000201")) ? "111111" : "000000");
        // The wrong code must be refused with the error toast and the page left open, before the
        // right code is tried below.
        tap(bind.findViewById(R.id.tvSmsCheck));
        run(2);
        // The toast is read as the latest shown, so it must be the one raised by the check just
        // made.
        assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.etVerity)).setText(StartApp.issuedSmsCode("13900000201"));
        // Now the code StartApp reports as issued for this number, which should bind the phone and
        // close the page.
        tap(bind.findViewById(R.id.tvSmsCheck));
        run(3);
        assertTrue(bind.isFinishing());
        // Reads the profile back from the server with the current token, so the check covers the
        // bind reaching the account, not only the page closing.
        assertEquals("13900000201", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getDetailInfo().getMobile());
        run(3);
        // Hands the security page, after the bind, to StartApp.saveShown under the name
        // account-security.
        StartApp.saveShown(security, "account-security");
        // For the account row and the phone row, the title's right edge must lie left of the
        // value's left edge, so the two texts do not overlap at the 360dp width set on this test.
        for (int item : new int[] {R.id.itemAccount, R.id.itemPhone}) { // each row: its word, then its value, apart
            View row = security.findViewById(item);
            // getRight and getLeft are relative to each row's own parent; the comparison assumes
            // title and content share that parent.
            assertTrue(row.findViewById(R.id.tvTitle).getRight() < row.findViewById(R.id.tvContent).getLeft());
        }

        // change the password: a weak one gets the app's message, a good one lands and the user logs in again
        tap(security.findViewById(R.id.itemPassword));
        // Each of the three password fields is a compound row; the password helper types into the
        // inner field of the row given.
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        password(change, R.id.oldPassword, "Abcd1234");
        password(change, R.id.newPassword, "abcdefgh1");
        password(change, R.id.newAgainPassword, "abcdefgh1");
        // The new password has lower case and digits but no upper case, so the app refuses it
        // locally with its own toast, before any request.
        tap(change.findViewById(R.id.A069b001));
        assertEquals("密码需同时包含大小写字母", ShadowToast.getTextOfLatestToast());
        // a repeat that no longer matches sends nothing, not the pair that matched before it
        password(change, R.id.newPassword, "Efgh5678");
        password(change, R.id.newAgainPassword, "Efgh5678");
        password(change, R.id.newAgainPassword, "Efgh5679");
        // Submitting now must not send the earlier matching pair; the page staying open after
        // run(2) shows nothing was accepted.
        tap(change.findViewById(R.id.A069b001));
        run(2);
        assertFalse(change.isFinishing());
        // Both fields typed again to match, so this submit carries a valid pair.
        password(change, R.id.newPassword, "Efgh5678");
        password(change, R.id.newAgainPassword, "Efgh5678");
        tap(change.findViewById(R.id.A069b001));
        run(2);
        // After a successful change the user must log in again, so the next screen expected is the
        // login entry.
        assertEquals("设置密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        open(EntryLoginActivity.class);
    }

    /**
     * 实名认证: account security's row opens the verify page; 开始认证 with a name and ID number gets the
     * stand-in's verify token and goes on to the face check, which does not pass (its stand-in): the page says so and
     * the user stays unverified
     */
    @Test
    public void realNameVerifyEndsWithTheFaceChecksAnswer() throws Exception {
        // The phone-number overload of meTab logs in as that number before returning the main
        // screen on its me tab.
        MainActivity main = meTab("13900008901");
        tap(main.findViewById(R.id.imgMyInfoSettings));
        // Settings, then account security, then its verify row, each opened from the screen before
        // it.
        tap(open(SettingsActivity.class).findViewById(R.id.A055b001));
        tap(open(SettingsAccountSecurityActivity.class).findViewById(R.id.itemVeried));
        VerifiedActivity verify = open(VerifiedActivity.class);
        ((EditText) verify.findViewById(R.id.etVerifiedName)).setText("张三");
        ((EditText) verify.findViewById(R.id.etVerifiedIdCard)).setText("11010119900101123X");
        // Clears earlier toasts so the wait below stops only on the toast this submit raises.
        ShadowToast.reset();
        tap(verify.findViewById(R.id.tvVerifiedSubmit));
        // Polls until some toast appears; the verify call and the face check that follows run off
        // the main thread.
        ImChatTest.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The face check's failure text reaches the user as this toast.
        assertEquals("verification service unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
        // The server still holds the user as not identity-verified after the failed check.
        assertFalse(UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getIdentityAuth());
        // Saves the verify page as it looks after the failure, under the name verify-failed.
        StartApp.saveShown(verify, "verify-failed");
    }

    /** Notification and privacy switches are read back when the pages open again; the blacklist; logout */
    @Test
    public void switchesAreReadBackAndTheBlacklistEdited() throws Exception {
        // A fresh account, so every switch starts at its default.
        MainActivity main = meTab("13900000301");
        tap(main.findViewById(R.id.imgMyInfoSettings));
        SettingsActivity settings = open(SettingsActivity.class);

        // The view A055b008 is expected to open the message notify page.
        tap(settings.findViewById(R.id.A055b008));
        SettingsMessageNotifyActivity notify = open(SettingsMessageNotifyActivity.class);
        // The switch A072b003 starts checked for a new account; tapping A072b001 is expected to
        // turn it off and raise the closed toast.
        assertTrue(((CheckBox) notify.findViewById(R.id.A072b003)).isChecked());
        tap(notify.findViewById(R.id.A072b001));
        assertEquals(notify.getString(R.string.favorite_stars_notify_closed), ShadowToast.getTextOfLatestToast());
        // Finishing the page means the next tap opens a new instance, so the unchecked box below
        // is read back from saved state, not left over from this page's view.
        notify.finish();
        tap(settings.findViewById(R.id.A055b008));
        assertFalse(((CheckBox) open(SettingsMessageNotifyActivity.class).findViewById(R.id.A072b003)).isChecked());

        // The privacy page is checked the same way: the chat switch starts off, tapping its row
        // turns it on, and a reopened page must show it on.
        tap(settings.findViewById(R.id.rlPrivacy));
        PrivacyActivity privacy = open(PrivacyActivity.class);
        assertFalse(((CheckBox) privacy.findViewById(R.id.checkPriviteChat)).isChecked());
        tap(privacy.findViewById(R.id.rlPriviteChat));
        // The privacy switch is saved by a request, so its toast only appears after run(2).
        run(2);
        assertEquals("仅接收主播消息已打开", ShadowToast.getTextOfLatestToast());
        privacy.finish();
        tap(settings.findViewById(R.id.rlPrivacy));
        privacy = open(PrivacyActivity.class);
        assertTrue(((CheckBox) privacy.findViewById(R.id.checkPriviteChat)).isChecked());
        // shielding private chat needs level 20: a new user gets the app's hint
        tap(privacy.findViewById(R.id.rlPrivite));
        // A new account is below the level the hint names, so tapping the private-chat shield
        // shows a dialog with that hint instead of switching.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), privacy.getString(R.string.shield_private_chat_hint)));
        // Dismissed so the later dialog lookups get the dialogs the blacklist and logout raise,
        // not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // a user blacklisted elsewhere (a user card, a chat) is listed, and taken off the list here
        assertTrue(FriendAPI.addBlacklist(UserUtils.getTokenKey(), 10001).execute().isSuccess());
        tap(privacy.findViewById(R.id.blackList));
        BlackListActivity blacklist = open(BlackListActivity.class);
        // Gives the list's request time to return before its rows are searched.
        run(3);
        // findText returns the first shown view with exactly this text, or null.
        View row = findText(blacklist.getWindow().getDecorView(), "用户0001");
        assertNotNull("blacklisted user not listed", row);
        // The remove button is searched from the name's parent, so the one tapped is in the same
        // row as the user found.
        tap(findText((View) row.getParent(), "移出黑名单"));
        // Confirms in the dialog the remove raised, by its OK text.
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), blacklist.getString(R.string.ok)));
        // The row is expected gone once the removal request completes, and the server's first page
        // of up to 50 entries is empty.
        run(2);
        assertNull(findText(blacklist.getWindow().getDecorView(), "用户0001"));
        assertTrue(FriendAPI.getBlacklist(UserUtils.getTokenKey(), 1, 50).execute().getData().getUserList().isEmpty());

        // logout: account security -> accounts -> 退出登录, confirmed
        tap(settings.findViewById(R.id.A055b001));
        tap(open(SettingsAccountSecurityActivity.class).findViewById(R.id.itemSwitch));
        AccountSettingsActivity accounts = open(AccountSettingsActivity.class);
        // Logout is confirmed in a dialog; tapping the dialog's logout text must leave no user
        // logged in and open the login entry.
        tap(accounts.findViewById(R.id.txt_account_logout));
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), accounts.getString(R.string.logout)));
        assertFalse(UserUtils.isLoggedIn());
        open(EntryLoginActivity.class);
    }

    /** Saved accounts: each login is saved; the accounts page switches to another saved account and deletes one */
    @Test
    public void savedAccountsAreSwitchedToAndDeleted() throws Exception {
        // Logs in as the first account and keeps its id to tell when the second login has taken
        // over.
        MainActivity main = meTab("13900001001");
        long first = UserUtils.getUserId();
        // Logs in as a second account while the first stays saved.
        MainActivityTest.logIn("13900001002");
        // Polls at most 30 rounds until the current id is no longer the first account's id.
        for (int i = 0; i < 30 && UserUtils.getUserId() == first; i++) {
            run(1);
        }
        tap(main.findViewById(R.id.imgMyInfoSettings));
        tap(open(SettingsActivity.class).findViewById(R.id.A055b001));
        SettingsAccountSecurityActivity security = open(SettingsAccountSecurityActivity.class);
        tap(security.findViewById(R.id.itemSwitch));
        AccountSettingsActivity accounts = open(AccountSettingsActivity.class);
        ListView list = accounts.findViewById(R.id.account_list_view);
        // Row 0 is the second account, logged in last, so row 1 is the first account, and row 2 is
        // the add entry.
        assertEquals(3, list.getAdapter().getCount()); // the two accounts, the last logged in first, and 添加账号
        // getView builds the row from the adapter directly, so the name check does not depend on
        // the list having been laid out.
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("用户1001", ((TextView) older.findViewById(R.id.txt_account_item_nick_name)).getText().toString());
        // Clicking row 1 switches to the first account: the current id, the accounts page closing,
        // and the server's nickname for the new token all show it.
        list.performItemClick(older, 1, 0);
        run(3);
        assertEquals(first, UserUtils.getUserId());
        assertTrue(accounts.isFinishing());
        assertEquals("用户1001", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getNickName());

        // edit: the other account (not the one logged in) is deleted from the list
        tap(security.findViewById(R.id.itemSwitch));
        accounts = open(AccountSettingsActivity.class);
        list = accounts.findViewById(R.id.account_list_view);
        tap(findText(accounts.getWindow().getDecorView(), "编辑"));
        // After the switch the first account was logged in last, so row 1 now holds the second
        // account.
        View other = list.getAdapter().getView(1, null, list);
        assertEquals("用户1002", ((TextView) other.findViewById(R.id.txt_account_item_nick_name)).getText().toString());
        // In edit mode a row click offers deletion instead of switching; the dialog's delete text
        // confirms it.
        list.performItemClick(other, 1, 0);
        tap(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // One account row and the add entry remain, and the login cache keeps a single entry, that
        // of the logged-in first account.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, Cache.getLoginInfos().size());
        assertEquals(first, Cache.getLoginInfos().get(0).getUserInfoResult().getData().getId());
    }

    /** Youth mode: set and confirm the password, the locked home at the next start, a video, turning it off again */
    @Test
    public void youthModeIsSetLocksTheNextStartAndIsTurnedOff() throws Exception {
        // A fresh account, so the guide starts with youth mode off.
        MainActivity main = meTab("13900000401");
        tap(main.findViewById(R.id.imgMyInfoSettings));
        tap(open(SettingsActivity.class).findViewById(R.id.layYoungth));
        YoungthModeGuideActivity guide = open(YoungthModeGuideActivity.class);
        assertEquals("青少年模式未开启", text(guide, R.id.tvYouthState));
        tap(guide.findViewById(R.id.tvOpenYouth));
        YoungthSetupActivity setup = open(YoungthSetupActivity.class);
        EditText input = setup.findViewById(R.id.psEditText);
        // The first four digits complete the set step; run(1) lets the page move to the confirm
        // step.
        input.setText("1234");
        run(1);
        assertEquals("再次确认密码", text(setup, R.id.tvStepName));
        // A confirm entry that differs from the first raises the mismatch toast.
        input.setText("5678");
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        run(1);
        // Entering the first password again as the confirmation.
        input.setText("1234");
        // Polls at most 20 rounds for the on toast; the loop's own comment gives the order of the
        // two requests.
        for (int i = 0; i < 20 && !"已开启青少年模式".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1); // the password is saved first, then the mode is switched on
        }
        assertEquals("已开启青少年模式", ShadowToast.getTextOfLatestToast());
        // Turning the mode on is expected to open the youth home.
        open(YoungthModeEntryActivity.class);
        // Status 1 on the server's youth record is the mode switched on.
        assertEquals(1, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getYouth().getStatus());

        // the next start of the main screen goes to the locked youth home, which plays its videos
        Application app = RuntimeEnvironment.getApplication();
        // A new main screen with DELAY_INIT_AFTER_SPLASH_COMPLETE false, standing for the next app
        // start; it is added to built so the cleanup handles it.
        ProfileScreensTest.built.add(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)).setup());
        run(3);
        Intent next;
        // Drains the started intents in order until one targets the youth home; others, or ones
        // without a component, are skipped, and running out leaves next null for the assert.
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && (next.getComponent() == null
                        || !next.getComponent().getClassName().equals(YoungthModeEntryActivity.class.getName()))) {
            // other screens the start opens, and the host's permission request
        }
        assertNotNull("the youth home did not open at the start", next);
        // The youth home is built from the intent the main screen started, so any extras it set
        // are kept.
        ActivityController<YoungthModeEntryActivity> homeController = Robolectric.buildActivity(YoungthModeEntryActivity.class, next).setup();
        ProfileScreensTest.built.add(homeController);
        YoungthModeEntryActivity home = homeController.get();
        run(2);
        RecyclerView videos = home.findViewById(R.id.rvVideos);
        // Measuring and laying out at an exact 720 by 1280 px makes the RecyclerView create its
        // rows; without a layout pass getChildAt(0) would be null.
        videos.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 720, 1280);
        // Tapping the first video row must open the video screen.
        tap(videos.getChildAt(0));
        open(YoungthModeVideoActivity.class);

        // turning it off needs the password: a wrong one is refused
        tap(home.findViewById(R.id.btExitYoungthMode));
        // Exiting the mode reuses the setup page, now asking for the password set above.
        setup = open(YoungthSetupActivity.class);
        ((EditText) setup.findViewById(R.id.psEditText)).setText("0000");
        // A wrong password is refused as soon as four digits are typed.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.psEditText)).setText("1234");
        // The right password turns the mode off; the toast and a youth status of 0 on the server
        // show it.
        run(3);
        assertEquals("已关闭青少年模式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getYouth().getStatus());
    }

    /** The invite code (a wrong one gets the stand-in's message), about, help with its notices, other settings */
    @Test
    public void inviteCodeAboutHelpAndOtherSettings() throws Exception {
        // A fresh account with no invite code bound.
        MainActivity main = meTab("13900000701");
        tap(main.findViewById(R.id.imgMyInfoSettings));
        SettingsActivity settings = open(SettingsActivity.class);
        // the settings page's own switches: strangers may not add me (the stand-in accepts it); VIP hiding needs level 10
        tap(settings.findViewById(R.id.add_friend_notify_checkbox));
        // The switch's request must complete before its toast and checked state are read.
        run(2);
        assertEquals("已禁止他人添加好友", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) settings.findViewById(R.id.add_friend_notify_checkbox)).isChecked());
        // The view A055b012 is the VIP hiding switch; below level 10 it shows a dialog with the
        // level hint, and the dialog is then dismissed.
        tap(settings.findViewById(R.id.A055b012));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "等级达到10级才能开启会员隐身"));
        ShadowDialog.getLatestDialog().dismiss();
        // Three tries: nothing typed, then text that is not a valid code, then 10001, which binds.
        tap(settings.findViewById(R.id.rlInvite));
        InviteCodeActivity invite = open(InviteCodeActivity.class);
        tap(invite.findViewById(R.id.tvCheckBut)); // nothing typed: refused, the page stays
        run(2);
        // With nothing typed, the refusal appears in the page's error view, not a toast, and the
        // page stays open.
        assertEquals("邀请码无效", text(invite, R.id.tvError));
        assertFalse(invite.isFinishing());
        ((EditText) invite.findViewById(R.id.tvEdit)).setText("abc");
        tap(invite.findViewById(R.id.tvCheckBut));
        run(2);
        // The same error view text for an invalid code.
        assertEquals("邀请码无效", text(invite, R.id.tvError));
        ((EditText) invite.findViewById(R.id.tvEdit)).setText("10001");
        // A code of 10001 is accepted and the page reports the bind in a toast.
        tap(invite.findViewById(R.id.tvCheckBut));
        run(2);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Reopened, the page shows the bound code in a disabled field, so it cannot be changed.
        tap(settings.findViewById(R.id.rlInvite));
        invite = open(InviteCodeActivity.class);
        // The text helper works on the EditText because EditText is a TextView.
        assertEquals("10001", text(invite, R.id.tvEdit));
        assertFalse(invite.findViewById(R.id.tvEdit).isEnabled());

        // The view A055b010 is expected to open the about page.
        tap(settings.findViewById(R.id.A055b010));
        AboutActivity about = open(AboutActivity.class);
        tap(about.findViewById(R.id.A074b002)); // 功能介绍: its notice page, as the page asks with the user's token
        // Takes the URL from the intent that started BannerActivity and adds the user's token as
        // access_token, the same request the page makes, then passes it to WebPagesTest.page.
        String intro = WebPagesTest.page(ProfileScreensTest.openIntent(BannerActivity.class).getStringExtra("click_url")
                + "?access_token=" + UserUtils.getTokenKey());
        // The page text is the assert's message, so a failure shows what came back.
        assertTrue(intro, intro.contains("<title>功能介绍</title>") && intro.contains("遇见"));
        // The help row is expected to open the help page.
        tap(about.findViewById(R.id.id_settings_help_layout));
        open(HelpActivity.class);
        // the help-centre page, as the love-group views open it, loads the address it is given
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, HelpWebActivity.class).putExtra(HelpWebActivity.INTENT_URL, "https://h5.portal.example/app/help")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        HelpWebActivity page = open(HelpWebActivity.class);
        // find walks the page's view tree for its WebView; the URL it loaded must be the one in
        // the intent.
        assertEquals("https://h5.portal.example/app/help",
                ((com.tencent.smtt.sdk.WebView) SettingsScreensTest.find(page.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class)).getUrl());

        // the new users' QQ group page, as the about page opens it with the group of the public config
        NewUserGroup group = new Gson().fromJson("{\"title\":\"新手群\",\"qq_group\":{\"group_name\":\"蓝莓新手群\","
                + "\"group_number\":\"123456\",\"group_pic\":\"\"}}", NewUserGroup.class);
        app.startActivity(new Intent(app, WXQQManageActivity.class).putExtra(WXQQManageActivity.INTENT_TITLE_KEY, group.getTitle())
                .putExtra(WXQQManageActivity.INTENT_KEY, group.getQqGroup()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WXQQManageActivity qq = open(WXQQManageActivity.class);
        // The page shows that group number, and the copy button confirms with a toast.
        assertEquals("QQ群号：123456", text(qq, R.id.id_wx_number));
        tap(qq.findViewById(R.id.id_copy_wx_number));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // The other settings row, then its delete account row, which opens BannerActivity on the
        // cancellation agreement page.
        tap(about.findViewById(R.id.rlOther));
        OtherSettingActivity other = open(OtherSettingActivity.class);
        tap(other.findViewById(R.id.deleteAccount));
        Intent cancel = ProfileScreensTest.openIntent(BannerActivity.class);
        // Checks only the end of the URL, so the check does not depend on the host.
        assertTrue(cancel.getStringExtra("click_url").endsWith("app/agreement-cancellation"));
    }

    /**
     * Forgotten password: the next button goes through the captcha step, the code the stand-in then sent gives the
     * phone's accounts, the one picked gets a new password that logs in; the captcha's result is not taken twice; the
     * same by the account's number
     */
    @Test
    public void forgottenPasswordIsResetThroughTheCaptchaAndTheCodeSent() throws Exception {
        // Logs in once so the account exists with a password, keeps its id, then logs out so the
        // reset runs as a logged-out user would.
        MainActivityTest.logIn("13900001101");
        long id = UserUtils.getUserId();
        UserUtils.logout();
        // A005b001 on the login trouble page is expected to open the forgotten password page.
        tap(start(GetDifficultActivity.class).findViewById(R.id.A005b001));
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.etAccount)).setText("13900001101");
        // Next sends the number through the captcha step and then requests the code; run(3) lets
        // both finish.
        tap(forget.findViewById(R.id.btnNext));
        run(3);
        SmsCodeActivity sms = open(SmsCodeActivity.class);
        ((EditText) sms.findViewById(R.id.sms_code_edit_text)).setText(StartApp.issuedSmsCode("13900001101"));
        // The right code, once typed, is checked without a button; run(2) lets the check finish.
        run(2);
        // the captcha's result the SMS was sent with is not taken again
        assertEquals(ResultCode.ERROR_CODE_30539.getCode(), UserSystemAPI.sendVerifyCode(SmsCodeType.FIND_PASSWORD, "+86", "13900001101",
                (Map<String, ?>) sms.getIntent().getSerializableExtra(SmsCodeActivity.Companion.getGEE_INFO())).execute().getCode());

        // Every account on the phone is listed; the row rlConten is picked and next leads to the
        // password page.
        SelectAccountActivity select = open(SelectAccountActivity.class);
        run(2);
        tap(select.findViewById(R.id.rlConten));
        tap(select.findViewById(R.id.btnNext));
        // Sets a new password and checks the account logs in with it under the id kept above.
        setPasswordAndLogIn("13900001101", "Forgot123", id);

        // by the account's number: the code goes to its phone (shown hidden), and sets the password the same way
        UserUtils.logout();
        // The same reset started from the login trouble page again, this time typing the account's
        // id instead of its phone.
        tap(start(GetDifficultActivity.class).findViewById(R.id.A005b001));
        forget = open(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.etAccount)).setText(String.valueOf(id));
        tap(forget.findViewById(R.id.btnNext));
        run(3);
        sms = open(SmsCodeActivity.class);
        // The code goes to the account's bound phone, shown with its middle four digits masked.
        assertEquals("139 **** 1101", text(sms, R.id.send_number_tip));
        ((EditText) sms.findViewById(R.id.sms_code_edit_text)).setText(StartApp.issuedSmsCode("13900001101"));
        run(2);
        // Logs in by the id as typed, with a second new password.
        setPasswordAndLogIn(String.valueOf(id), "Again4567", id);
    }

    /** The password page the reset opened: the new password is set, and logs the account in */
    private static void setPasswordAndLogIn(String account, String newPassword, long id) throws Exception {
        // The password page has no old-password field here; only the new password and its repeat
        // are filled.
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        password(change, R.id.newPassword, newPassword);
        password(change, R.id.newAgainPassword, newPassword);
        tap(change.findViewById(R.id.A069b001));
        run(2);
        assertEquals("设置密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Logs in with the new password through the same command the login screen sends.
        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, account, newPassword));
        // Polls at most 30 rounds until the current user is the expected account, then asserts it,
        // so a login that never lands fails here.
        for (int i = 0; i < 30 && UserUtils.getUserId() != id; i++) {
            run(1);
        }
        assertEquals(id, UserUtils.getUserId());
    }

    /** Replacing the phone: the bind page's captcha step, the code sent to the new number (a wrong one refused) binds it */
    @Test
    public void bindPhoneSendsTheCodeThroughTheCaptchaAndBinds() throws Exception {
        // Logs in as the account whose phone will be replaced.
        MainActivityTest.logIn("13900001201");
        Application app = RuntimeEnvironment.getApplication();
        // Built directly as a bound-phone page for the current number with the replace flag set,
        // the state in which its bind button offers a new number.
        BindSuccessActivity bound = Robolectric.buildActivity(BindSuccessActivity.class, new Intent(app, BindSuccessActivity.class)
                .putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), "13900001201")
                .putExtra(BindSuccessActivity.WHETHER_TO_CHANGE_THE_PHONE_NUMBER, true)).setup().get();
        tap(bound.findViewById(R.id.btnBind));
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.inputPhone)).setText("13900001202");
        // The bind button sends the new number through the captcha step and requests a code;
        // run(3) lets both finish.
        tap(bind.findViewById(R.id.btnBind));
        run(3);
        SmsCodeActivity sms = open(SmsCodeActivity.class);
        // The code issued for the new number; the same rule as before types a different code first
        // to see it refused.
        String code = StartApp.issuedSmsCode("13900001202");
        ((EditText) sms.findViewById(R.id.sms_code_edit_text)).setText("000000".equals(code) ? "111111" : "000000");
        // The typed code is checked without a button, so run(2) is all it needs.
        run(2);
        assertEquals("短信验证码不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.sms_code_edit_text)).setText(code);
        run(2);
        // The correct code opens the bound page, and the server's profile now holds the new
        // number.
        open(BindSuccessActivity.class);
        assertEquals("13900001202", UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getDetailInfo().getMobile());
    }

    /** Account screens nothing in the code starts, opened from the manifest: each opens and answers the user */
    @Test
    public void accountScreensNothingStarts() throws Exception {
        // The screens here are built straight from their class.
        Application app = RuntimeEnvironment.getApplication();
        // The prefix row opens the country code picker for a result; the picker is built from the
        // intent sent.
        LookForPasswordWithOnsPSActivity lookFor = start(LookForPasswordWithOnsPSActivity.class);
        tap(lookFor.findViewById(R.id.layout_register_prefix_code));
        Intent pick = shadowOf(lookFor).getNextStartedActivityForResult().intent;
        assertEquals(TelephonePrefixCodeActivity.class.getName(), pick.getComponent().getClassName());
        TelephonePrefixCodeActivity prefixes = Robolectric.buildActivity(TelephonePrefixCodeActivity.class, pick).setup().get();
        ListView list = prefixes.findViewById(R.id.list_view_country_prefix_code);
        assertTrue(list.getAdapter().getCount() > 0);
        // A click on row 0 with no row view picks the first prefix, and the picker must then
        // finish.
        list.performItemClick(null, 0, 0);
        assertTrue(prefixes.isFinishing());

        // A four-character password is under the length the app requires, so submit is refused
        // with a toast.
        MakePasswordActivity make = start(MakePasswordActivity.class);
        ((EditText) make.findViewById(R.id.id_user_password)).setText("abc1");
        tap(make.findViewById(R.id.verify_submit));
        assertEquals("密码位数为8-20位", ShadowToast.getTextOfLatestToast());

        // This screen is only built; the test passes if building it throws nothing.
        start(SendTheVerificationCodeActivity.class);

        // The trouble page's A005b001 must open the forgotten password page.
        GetDifficultActivity difficult = start(GetDifficultActivity.class);
        tap(difficult.findViewById(R.id.A005b001));
        open(ForgetPasswordActivity.class);

        // the bound-phone page offers to replace the number: the bind page opens in replace mode
        BindSuccessActivity bound = Robolectric.buildActivity(BindSuccessActivity.class, new Intent(app, BindSuccessActivity.class)
                .putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), "13900000901")
                .putExtra(BindSuccessActivity.WHETHER_TO_CHANGE_THE_PHONE_NUMBER, true)).setup().get();
        // The bound-phone page shows the number it was given in its intent.
        assertEquals("13900000901", text(bound, R.id.tvPhone));
        tap(bound.findViewById(R.id.btnBind));
        // With the replace flag set, the bind page is started with REPLACE_PHONE_NUMBER true.
        assertTrue(open(BindPhoneActivity.class).getIntent().getBooleanExtra(BindPhoneActivity.REPLACE_PHONE_NUMBER, false));

        // The change success page for a password change; closing it must lead to the login entry.
        ChangeSuccessAcitivity success = Robolectric.buildActivity(ChangeSuccessAcitivity.class, new Intent(app, ChangeSuccessAcitivity.class)
                .putExtra(ChangeSuccessAcitivity.INTENT_TYPE_KEY, ChangeSuccessAcitivity.TYPE_CHANGE_PASSWORD)).setup().get();
        tap(success.findViewById(R.id.close));
        open(EntryLoginActivity.class);
    }

    /**
     * Builds the activity from an explicit intent through setup, which runs its create, start and
     * resume steps, adds the controller to built for cleanup, and calls run(1) before returning
     * it.
     */
    private static <T extends android.app.Activity> T start(Class<T> type) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        ProfileScreensTest.built.add(controller);
        run(1);
        return controller.get();
    }

    /**
     * Depth-first search that checks the view itself before its children, so the first match in
     * that order is returned, or null if none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first like find; contentEquals compares the characters of any CharSequence, styled
     * text included, and isShown skips views that are hidden or sit under a hidden parent. Buttons
     * match too, as they are TextViews.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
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

    /**
     * Each password row contains its own field with the id etPassword, so the search is scoped to
     * the row given; a page-wide search would find the first row's field every time.
     */
    private static void password(android.app.Activity activity, int item, String text) {
        ((EditText) activity.findViewById(item).findViewById(R.id.etPassword)).setText(text);
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The youth home's video screen keeps the status bar's height free at its top */
    @Test
    public void youthVideoScreenLeavesTheStatusBarsHeight() throws Exception {
        // A separate account, so this mode setup does not meet the one in the other youth test.
        MainActivity main = meTab("13900000402");
        tap(main.findViewById(R.id.imgMyInfoSettings));
        tap(open(SettingsActivity.class).findViewById(R.id.layYoungth));
        tap(open(YoungthModeGuideActivity.class).findViewById(R.id.tvOpenYouth));
        EditText input = open(YoungthSetupActivity.class).findViewById(R.id.psEditText);
        input.setText("1234");
        run(1);
        // The same four digits as the confirmation turn the mode on; the loop waits for the on
        // toast.
        input.setText("1234");
        for (int i = 0; i < 20 && !"已开启青少年模式".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1); // the password is saved first, then the mode is switched on
        }
        YoungthModeEntryActivity home = open(YoungthModeEntryActivity.class);
        run(2);
        RecyclerView videos = home.findViewById(R.id.rvVideos);
        // Laid out at an exact size so the RecyclerView creates the row that is tapped.
        videos.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 720, 1280);
        tap(videos.getChildAt(0));
        YoungthModeVideoActivity video = open(YoungthModeVideoActivity.class);
        // The height must be above 1, so the next check cannot pass on a zero or unset status bar
        // height.
        assertTrue(ImmersionBar.getStatusBarHeight(video) > 1);
        // The spacer at the top of the video screen is sized to the status bar height.
        assertEquals(ImmersionBar.getStatusBarHeight(video), video.findViewById(R.id.space).getLayoutParams().height);
    }
}
