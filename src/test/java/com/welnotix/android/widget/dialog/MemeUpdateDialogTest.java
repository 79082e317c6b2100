/*
 * Builds a Robolectric activity and gives the dialog an update with version code 900. It then puts
 * an empty file at the apk path that VersionUtils derives from that code, so the install button
 * finds a finished download. The click is expected to start an ACTION_VIEW intent whose data is a
 * content URI from the app's FileProvider, not a file path.
 */
package com.welnotix.android.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.welnotix.android.cloudapi.result.UpdateAppResult;
import com.welnotix.android.utils.VersionUtils;
import com.zallevan.android.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update dialog's install button hands the downloaded apk to the installer through the app's FileProvider */
@RunWith(RobolectricTestRunner.class)
public class MemeUpdateDialogTest {
    @Test
    public void installOfADownloadedApkGetsAContentUriFromTheProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MemeUpdateDialog dialog = new MemeUpdateDialog(activity);
        UpdateAppResult update = new UpdateAppResult();
        update.setVersion_code(900);
        dialog.setUpdateInfo(update);
        File apk = new File(VersionUtils.INSTANCE.getApkPath("900"));
        apk.getParentFile().mkdirs();
        // An empty file is enough for the click to go straight to installing.
        apk.createNewFile();

        dialog.show();
        dialog.findViewById(R.id.tvUpdate).performClick();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zallevan.android.fileprovider", install.getData().getAuthority());
        // The file name comes from the version code: 900 gives welnotix_900.apk.
        assertEquals("welnotix_900.apk", install.getData().getLastPathSegment());
    }
}
