package com.welnotix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.StartApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: agreement accepted and permissions allowed, it goes on to the login screen when nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    @Test
    public void acceptedAgreementLeadsToLoginScreen() throws Exception {
        UserUtils.logout(); // nobody logged in (an earlier test in this JVM may have logged in)
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();

        Intent next = StartApp.runUntilNextActivity(app, entry, 0);

        assertTrue(Preferences.getBoolean("USER_AGREE_AGREEMENT", false));
        assertEquals(EntryLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
