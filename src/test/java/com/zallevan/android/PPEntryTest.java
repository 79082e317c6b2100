/*
 * Takes a newly logged-in user through the first-entry flow that MainActivity starts, then opens a
 * profile from the home list. The flow is the gender screen, then the nickname form. After each
 * step the test checks the toast and the backend's saved profile. Each screen is built by hand
 * from the Intent that next() finds among the activities the app started, so a step only runs once
 * the step before it has asked for its screen. The same MainActivity stays up for the second half,
 * where the test waits for the home list of user cards and taps the first card that is not a live
 * room.
 */
package com.zallevan.android;

import static com.zallevan.android.PPScreensTest.devGet;
import static com.zallevan.android.PPScreensTest.drain;
import static com.zallevan.android.PPScreensTest.findAll;
import static com.zallevan.android.PPScreensTest.next;
import static com.zallevan.android.StartApp.run;
import static com.zallevan.android.StartApp.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvedor.android.activity.PPUserInitInfoFillActivity;
import com.elvedor.android.activity.PersonInfoActivity;
import com.elvedor.android.activity.SelectSexActivity;
import com.elvedor.android.bean.PickStarInfo;
import com.google.gson.JsonObject;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.framework.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The PP part from MainActivity (one MainActivity in this JVM: the app's command observers outlive a test): a new
 * user's first PP entry (SelectSexActivity, then PPUserInitInfoFillActivity, back to MainActivity with the gender
 * and nickname saved in the backend stand-in), then a card of the home tab's 遇见 page opening that user's profile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPEntryTest {

    @Test
    public void firstEntryThenAMeetCardOpensAProfile() throws Exception {
        MainActivityTest.logIn("13987652301");
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity is started first; the Intent it records for SelectSexActivity is what the
        // gender screen below is built from.
        MainActivity main = startMain(app);
        Intent select = next(app, SelectSexActivity.class);
        assertNotNull("MainActivity did not open SelectSexActivity", select);
        Activity sex = Robolectric.buildActivity(SelectSexActivity.class, select).setup().get();
        // img_boy is the choice that the backend later reports as sex 1.
        sex.findViewById(R.id.img_boy).performClick();
        sex.findViewById(R.id.tev_confirm).performClick();
        // Gives the gender request rounds to finish before the latest toast is read.
        run(3);
        assertEquals("性别选择成功", ShadowToast.getTextOfLatestToast());
        Intent fill = next(app, PPUserInitInfoFillActivity.class);
        assertNotNull("no PPUserInitInfoFillActivity", fill);
        // The backend's is-update-sex flag shows the gender was stored, not just that the screen
        // showed a toast.
        assertTrue(devGet("/user/is-update-sex").getAsJsonObject("data").get("update").getAsBoolean());

        Activity info = Robolectric.buildActivity(PPUserInitInfoFillActivity.class, fill).setup().get();
        // Lets the form finish loading before its field is filled, so a late load cannot overwrite
        // the typed nickname.
        run(2);
        ((EditText) info.findViewById(R.id.edit_nick_name)).setText("小明");
        info.findViewById(R.id.text_submit).performClick();
        run(3);
        StartApp.save(info, "pp-init-info", info.getWindow().getDecorView());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The form returns the user to MainActivity once the profile is saved.
        assertNotNull("not back to MainActivity", next(app, MainActivity.class));
        JsonObject me = devGet("/pick_star/info?user_id=" + UserUtils.getUserId()).getAsJsonObject("data");
        assertEquals("小明", me.get("nickname").getAsString());
        // The value 1 matches the img_boy choice made on the gender screen.
        assertEquals(1, me.get("sex").getAsInt());

        // the home tab's third page, 遇见 (PPUser2Fragment): its list of the stand-in's users
        RecyclerView cards = null;
        // Polls up to 20 rounds. A list only counts when it has the card id, a non-empty adapter
        // and laid-out children, so an empty or not-yet-laid-out list is never taken; when several
        // match, the last one found wins.
        for (int i = 0; i < 20 && cards == null; i++) {
            run(1);
            for (RecyclerView list : findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getId() == R.id.mRVAnchor && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && list.getChildCount() > 0) {
                    cards = list;
                }
            }
        }
        assertNotNull("no 遇见 cards", cards);
        // Clears activities started so far, so the next() call after the card tap only sees what
        // that tap starts.
        drain(app);
        // the first user card (live rooms are mixed in: they open the room): the user scrolls to it
        int position = -1;
        java.util.List<?> data = ((BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
        // Skips live-room entries (PICK_LIVE), which open a room rather than a profile; if every
        // entry is live, position stays -1 and the assertion below fails.
        for (int i = 0; i < data.size() && position < 0; i++) {
            if (((PickStarInfo) data.get(i)).getListType() != PickStarInfo.Companion.getPICK_LIVE()) {
                position = i;
            }
        }
        assertTrue("no user card among " + data.size(), position >= 0);
        cards.scrollToPosition(position);
        run(1);
        // BaseQuickAdapter puts its header rows before the data, so the holder's position is the
        // data index plus the header count; with one header, data index 2 is holder 3.
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(position
                + ((BaseQuickAdapter<?, ?>) cards.getAdapter()).getHeaderLayoutCount());
        assertNotNull("card not shown", card);
        card.itemView.performClick();
        Intent open = next(app, PersonInfoActivity.class);
        assertNotNull("the card opened no profile", open);
        // The profile gets a list of ids and a POSITION index into it (0 when absent); the id
        // picked that way is the user this card opened.
        long userId = Long.parseLong(open.getStringArrayListExtra("EXTRA_USER_ID").get(open.getIntExtra("POSITION", 0)));
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
        run(4);
        StartApp.save(profile, "pp-person-info", profile.getWindow().getDecorView());
        JsonObject user = devGet("/pick_star/info?user_id=" + userId).getAsJsonObject("data");
        // The title is compared with the backend's nickname for that same id, so the profile shows
        // the user the card stood for.
        assertEquals(user.get("nickname").getAsString(),
                ((TextView) profile.findViewById(R.id.tev_title)).getText().toString());
    }

}
