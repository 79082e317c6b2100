package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.gson.JsonParser;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.HeatRoomData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.component.plaza.RecyclerViewComponent;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login and home-list jobs through the app's own request code, against the backend stand-in (run with
 * -Ddevserver=N): SMS code, SMS login as ThridLoginActivity starts it, user info, and the home tab's room list.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void smsLoginStoresTokenAndUserInfo() throws Exception {
        String phone = "13912345678";
        assertTrue(UserSystemAPI.requestSmsCode(SmsCodeType.LOGIN, "86", phone, null).execute().isSuccess());
        String code = issuedSmsCode(phone);

        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_SMS_CODE, true, phone, code,
                EntryActivity.PROMOTER_ID, EntryActivity.PROMOTER_USER_ID));
        waitFor(() -> UserUtils.getUserId() > 0);

        assertTrue(UserUtils.isLoggedIn() && UserUtils.isAccessTokenValid());
        assertEquals(phone, UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile());
        assertTrue(UserUtils.isMobileBound());
        assertEquals(UserUtils.getUserId(), UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getId());
    }

    @Test
    public void homeListHoldsTheOpenRooms() {
        HeatRoomData rooms = RecyclerViewComponent.getInstance().requestHeatRooms(1, 20, "").execute();
        Set<Long> ids = new HashSet<>();
        for (RoomListResult.Data room : rooms.getItems().getItems()) {
            ids.add(room.getId());
        }
        assertTrue(String.valueOf(ids), ids.contains(10001L) && ids.contains(10002L));
    }

    /** The code the stand-in sent to the phone (its test path) */
    private static String issuedSmsCode(String phone) throws Exception {
        try (InputStream in = new URL("https://amber.backend.example/__dev/sms?mobile=" + phone).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data").getAsString();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
