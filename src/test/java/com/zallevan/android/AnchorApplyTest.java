package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.apply.AgentSelectActivity;
import com.welnotix.android.activity.mobile.apply.CategorySelectActivity;
import com.welnotix.android.activity.mobile.apply.StartApplyInfoActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarDetailActivity;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Becoming an anchor: StartApplyInfoActivity (from the manifest: nothing in the code starts it), with the agent and
 * the category picked on AgentSelectActivity and CategorySelectActivity; the application lands in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorApplyTest {

    /**
     * A user picks an agent and a category from the stand-in's lists; a phone number too short gets the app's
     * message; a full form passes the application and the user is a star (a room of its own, not live).
     */
    @Test
    public void applyingToBecomeAnAnchor() throws Exception {
        Application app = StartApp.startApp("13800000005");
        long me = UserUtils.getUserId();
        assertFalse(UserUtils.isStar());
        StartApplyInfoActivity form = Robolectric.buildActivity(StartApplyInfoActivity.class,
                new Intent(app, StartApplyInfoActivity.class)).setup().get();

        pick(app, form, R.id.tvBroker, AgentSelectActivity.class, "星光经纪");
        pick(app, form, R.id.tvCategory, CategorySelectActivity.class, "唱歌");
        assertEquals("星光经纪", ((TextView) form.findViewById(R.id.tvBroker)).getText().toString());
        assertEquals("唱歌", ((TextView) form.findViewById(R.id.tvCategory)).getText().toString());

        // a phone number too short: the app's message, nothing sent
        ((EditText) form.findViewById(R.id.etPhone)).setText("1380000000");
        form.findViewById(R.id.tvAgree).performClick();
        LiveRoomTest.run(1);
        assertEquals("手机号码无效，请检查后重新填写", ((TextView) form.findViewById(R.id.tvError)).getText().toString());
        StartApp.save(form, "apply-form-error", form.getWindow().getDecorView());

        ((EditText) form.findViewById(R.id.etPhone)).setText("13800000005");
        form.findViewById(R.id.tvAgree).performClick();
        LiveRoomTest.run(3);
        assertEquals("开播认证已完成，可以开启直播啦", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        String room = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(room, room.contains("\"live\":false"));
    }

    /**
     * The main page's apply (once the camera and storage permissions are granted) opens the notice page; its agree
     * opens the detail form, where a missing name, then a missing card number, get the app's messages.
     */
    @Test
    public void theApplyFormAsksForMissingFields() throws Exception {
        Application app = StartApp.startApp("13800000005");
        MainActivity main = (MainActivity) ActivityManager.getInstance().getCurrentActivity();
        shadowOf(app).grantPermissions(PermissionUtils.APPLY_STAR_PERMISSIONS);
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE_APPLY_STAR_PERMISSIONS,
                PermissionUtils.APPLY_STAR_PERMISSIONS, new int[PermissionUtils.APPLY_STAR_PERMISSIONS.length]);
        ApplyStarActivity notice = Robolectric.buildActivity(ApplyStarActivity.class,
                StartApp.nextStarted(app, ApplyStarActivity.class)).setup().get();
        notice.findViewById(R.id.agree).performClick();
        ApplyStarDetailActivity form = Robolectric.buildActivity(ApplyStarDetailActivity.class,
                StartApp.nextStarted(app, ApplyStarDetailActivity.class)).setup().get();
        LiveRoomTest.run(2);
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入姓名", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.realname_et)).setText("张三");
        form.findViewById(R.id.next_btn).performClick();
        assertEquals("请输入证件号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        StartApp.save(form, "apply-star-detail", form.getWindow().getDecorView());
    }

    /** Taps the form's row, picks the item of that name (its row may lead with the id) on the list screen it opens, saves, and hands the result back */
    private static void pick(Application app, Activity form, int row, Class<? extends Activity> list, String name)
            throws Exception {
        form.findViewById(row).performClick();
        Intent request = StartApp.nextStarted(app, list);
        Activity picker = Robolectric.buildActivity(list, request).setup().get();
        LiveRoomTest.run(2);
        StartApp.save(picker, "apply-" + list.getSimpleName(), picker.getWindow().getDecorView());
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        View item = null;
        for (int i = 0; i < rv.getChildCount() && item == null; i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getText().toString().endsWith(name)) {
                item = rv.getChildAt(i);
            }
        }
        assertTrue("no " + name + " on " + list.getSimpleName(), item != null);
        item.performClick();
        picker.findViewById(R.id.tvRight).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
