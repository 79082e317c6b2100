/*
 * A Robolectric test. One observer is registered on four IssueKeys of the shared
 * DataChangeNotification instance and records each key and value in arrival order. Raw payloads
 * are then fed to PPLiveMessageParseUtils. The first test sends JSON strings through
 * dispatchPPMessage, and the second sends action and data envelopes through parseMessageObject.
 * The observer is removed after each test so the shared instance drops it.
 */
package com.elvedor.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.cloudapi.data.PPBalanceNotEnough;
import com.welnotix.android.cloudapi.data.PPMessageData;
import com.welnotix.android.cloudapi.data.PPVideoWallMessage;
import com.welnotix.android.cloudapi.data.PickInviteData;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PP (video date) pushes reach the screens that observe their business type. */
@RunWith(RobolectricTestRunner.class)
public class PPLiveMessageParseUtilsTest {

    /**
     * The assertions index into this list by arrival order.
     */
    private final List<Object[]> heard = new ArrayList<>();
    private final OnDataChangeObserver observer = (key, value) -> heard.add(new Object[]{key, value});
    /**
     * Only pushes on these four keys are recorded; anything routed elsewhere is not seen.
     */
    private static final IssueKey[] KEYS = {IssueKey.ISSUE_RECIVE_PP_PICK, IssueKey.PP_ISSUE_BALANCE_NOT_ENOUGH,
            IssueKey.PP_ISSUE_PICK_RENEW, IssueKey.PP_VIDEO_WALL_MESSAGE};

    @Before
    public void listen() {
        for (IssueKey key : KEYS) {
            DataChangeNotification.getInstance().addObserver(key, observer);
        }
    }

    @After
    public void stop() {
        // Without this, each test's observer would stay registered on the shared instance.
        DataChangeNotification.getInstance().removeObserver(observer);
    }

    @Test
    public void imPushesAreRoutedByBusinessType() {
        // The only complete invite, so it becomes entry 0.
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage(
                "{\"business_type\":\"PICK_INVITE\",\"body\":{\"id\":\"m1\",\"pick_id\":\"p9\",\"surplus_time\":30}}");
        // an invite without a body is dropped; an unknown type and a payload without a type are ignored
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage("{\"business_type\":\"PICK_INVITE\"}");
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage("{\"business_type\":\"SOMETHING_NEW\",\"body\":{}}");
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage("{\"body\":{}}");
        // Becomes entry 1.
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage("{\"business_type\":\"BALANCE_NOT_ENOUGH\",\"body\":{\"surplus_time\":60}}");
        PPLiveMessageParseUtils.INSTANCE.dispatchPPMessage("{\"business_type\":\"PICK_RENEW\",\"body\":{}}");

        // Six payloads go in and only three are recorded: the full invite, the balance notice and
        // the renewal.
        assertEquals(3, heard.size());
        assertEquals(IssueKey.ISSUE_RECIVE_PP_PICK, heard.get(0)[0]);
        PickInviteData invite = (PickInviteData) heard.get(0)[1];
        assertEquals("p9", invite.getPick_id());
        // The numeric surplus_time of 30 arrives as an Integer.
        assertEquals(Integer.valueOf(30), invite.getSurplus_time());
        assertEquals(IssueKey.PP_ISSUE_BALANCE_NOT_ENOUGH, heard.get(1)[0]);
        assertEquals(Integer.valueOf(60), ((PPBalanceNotEnough) heard.get(1)[1]).getSurplus_time());
        // a renewal hands on the whole envelope
        assertEquals(IssueKey.PP_ISSUE_PICK_RENEW, heard.get(2)[0]);
        // The value here is the envelope itself, so business_type can still be read from it.
        assertEquals("PICK_RENEW", ((PPMessageData<?>) heard.get(2)[1]).getBusiness_type());
    }

    @Test
    public void socketPushesNeedTheMmPickAction() throws Exception {
        // This payload is used three times, and only the call with the mm-pick action may dispatch
        // it.
        String wall = "{\"business_type\":\"VIDEO_WALL_XXL\",\"body\":{\"from_name\":\"Lulu\",\"gift_count\":3}}";
        // A different action is ignored.
        PPLiveMessageParseUtils.INSTANCE.parseMessageObject(new JSONObject().put("action", "chat.message").put("data", wall));
        // A missing action is ignored as well.
        PPLiveMessageParseUtils.INSTANCE.parseMessageObject(new JSONObject().put("data", wall));
        assertTrue(heard.isEmpty());
        PPLiveMessageParseUtils.INSTANCE.parseMessageObject(new JSONObject().put("action", "mm-pick").put("data", wall));
        assertEquals(1, heard.size());
        // The body is parsed into a PPVideoWallMessage, with from_name and gift_count carried
        // over.
        PPVideoWallMessage message = (PPVideoWallMessage) heard.get(0)[1];
        assertEquals("Lulu", message.getFrom_name());
        assertEquals(Integer.valueOf(3), message.getGift_count());
    }
}
