package com.welnotix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen against the backend stand-in: a user picks phone login, types a phone number and the SMS code
 * the stand-in sent; the login page signs in and opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryLoginActivityTest {
    @Test
    public void phoneAndSmsCodeLogInAndOpenMainActivity() throws Exception {
        UserUtils.logout();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);

        Intent login = StartApp.runUntilNextActivity(app,
                Robolectric.buildActivity(EntryLoginActivity.class).setup().get(), 0);
        assertEquals(ThridLoginActivity.class.getName(), login.getComponent().getClassName());

        Intent next = StartApp.runUntilNextActivity(app,
                Robolectric.buildActivity(ThridLoginActivity.class, login).setup().get(), 1);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserUtils.isLoggedIn() && UserUtils.isAccessTokenValid());
        assertEquals(StartApp.PHONE, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());
    }
}
