/*
 * Helpers for the sign-in reward flow and for picking a room to send the user to. The sign-in
 * request runs asynchronously through PublicAPI. On success it shows a SignGiftDialog, then issues
 * a command to reload bag gifts. Three lookups parse the same sign-in gift config JSON, in which
 * each top-level value may be a single object or an array of objects; they either build
 * SignGiftItem values or return raw entries. The room pickers read cached favourite-star and plaza
 * data, falling back from followed live stars to the plaza recommendations.
 */
package com.welnotix.android.widget.sign;

import android.app.Activity;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.cloudapi.result.LiveRoomInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SignUtils {

    /**
     * Same as showGiftDialogWithCallback, but passes a null dismiss callback.
     */
    public static void showGiftDialog(final Activity activity) {
        showGiftDialogWithCallback(activity, null);
    }

    /**
     * Clears the live recording flag before sending the sign-in request with the user's token key.
     * The result arrives later on the callback, so the activity may already be closing by then.
     */
    public static void showGiftDialogWithCallback(final Activity activity, final SignGiftDialog.DismissCallBack callBack) {
        LiveCommonData.setRecording(false);
        PublicAPI.signIn(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<SignGiftResult>() {
            @Override
            public void onRequestFailure(SignGiftResult response) {
                // Only these three codes produce a toast with their description; any other failure
                // code is silent.
                if (response.getCode() == ResultCode.ERROR_CODE_2600.getCode()) {
                    PromptUtils.showToast(ResultCode.ERROR_CODE_2600.getDescription());
                } else if (response.getCode() == ResultCode.ERROR_CODE_2601.getCode()) {
                    PromptUtils.showToast(ResultCode.ERROR_CODE_2601.getDescription());
                } else if (response.getCode() == ResultCode.ERROR_CODE_2602.getCode()) {
                    PromptUtils.showToast(ResultCode.ERROR_CODE_2602.getDescription());
                }
            }

            @Override
            public void onRequestSuccess(SignGiftResult response) {
                // A response that arrives while the activity is finishing is dropped entirely,
                // including the bag refresh below.
                if (activity.isFinishing()) {
                    return;
                }
                // The dialog is shown only when the result holds exactly two gifts. With any other
                // count nothing is displayed, but the bag gift refresh below still runs.
                if (response.getGiftList().size() == 2) {
                    SignGiftDialog dialog = new SignGiftDialog(activity);
                    dialog.showResult(response);
                    dialog.setDismissCallBack(callBack);
                }
                // Asks the command center to reload the bag gifts so that newly granted items
                // appear.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
            }
        });
    }

    // 根据键名和ID查找对应的礼物项
    public static SignGiftItem findGiftItem(String giftKey, int giftId) {
        // Every top-level key is scanned, and the entry stored under giftKey is parsed from its
        // string form. A single object is returned without checking giftId. An array is searched
        // for the first element whose id equals giftId; because optInt yields 0 for a missing id,
        // giftId 0 matches an element that has no id. A missing key, no match or any parse error
        // all end in null.
        JsonObjectSerializable data = getSignGiftConfig();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.getString());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);

                    // 判断key是否与giftKey匹配
                    if (key.equals(giftKey)) {
                        // JSONTokener decides whether the stored string holds an object or an
                        // array; any other value type produces no item.
                        Object jsonValue = new JSONTokener(value).nextValue();

                        if (jsonValue instanceof JSONObject) {
                            JSONObject jsonItem = (JSONObject) jsonValue;
                            return new SignGiftItem(jsonItem);
                        } else if (jsonValue instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) jsonValue;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                if (jsonItem.optInt("id") == giftId) {
                                    return new SignGiftItem(jsonItem);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 忽略解析异常
            }
        }
        return null;
    }


    // 获取指定类型的礼物列表
    public static List<SignGiftItem> getGiftItems(int giftType) {
        // The list is never null. Missing config, a parse failure or no match all return it empty,
        // and a parse error partway through keeps the items added before it.
        List<SignGiftItem> giftList = new ArrayList<>();

        JsonObjectSerializable data = getSignGiftConfig();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.getString());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);

                    // 判断 value 是否包含 giftType
                    if (value.contains("giftType")) {
                        // The substring test is only a cheap pre-filter: a value containing that
                        // text anywhere, even inside a name, is still parsed and then filtered on
                        // the real field.
                        Object jsonValue = new JSONTokener(value).nextValue();

                        if (jsonValue instanceof JSONObject) {
                            // 如果 jsonValue 是 JSONObject 类型，直接处理
                            JSONObject jsonItem = (JSONObject) jsonValue;
                            int itemGiftType = jsonItem.optInt("giftType");
                            // Entries with giftType 0, or with no giftType field (which optInt
                            // reads as 0), are included for every requested type. For example,
                            // asking for 2 returns the entries typed 2 and those typed 0, in
                            // config order.
                            if (itemGiftType == giftType || itemGiftType == 0) {
                                giftList.add(new SignGiftItem(jsonItem));
                            }
                        } else if (jsonValue instanceof JSONArray) {
                            // 如果 jsonValue 是 JSONArray 类型，遍历数组
                            JSONArray jsonArray = (JSONArray) jsonValue;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                int itemGiftType = jsonItem.optInt("giftType");
                                if (itemGiftType == giftType || itemGiftType == 0) {
                                    giftList.add(new SignGiftItem(jsonItem));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 捕获 JSON 解析异常
            }
        }
        return giftList;
    }



    /**
     * 查找推荐房间
     *
     * @return 房间数据
     */
    public static LiveRoomInfo getRandomRecommendRoom() {
        // Picks in priority order: the first GM room, then the first recommended room whose corner
        // id is 100, then a random recommended room. Returns null when there is no plaza cache or
        // both lists are empty.
        PlazaData plazaData = Cache.getPlazaData();
        if (plazaData != null) {
            if (!plazaData.getGMRoom().isEmpty()) {
                return (LiveRoomInfo) plazaData.getGMRoom().get(0);
            }

            List<RoomListResult.Data> roomList = plazaData.getRecommandRoomList();
            if (!CheckUtils.isEmpty(roomList)) {
                for (RoomListResult.Data data : roomList) {
                    // 按角标id筛选
                    if (data.getCorner().getId() == 100) {
                        return data;
                    }
                }

                // Math.random() is in [0,1), so the product truncated to int is always a valid
                // index. With 3 rooms, a draw of 0.7 gives 2.1 and picks index 2.
                return roomList.get((int) (Math.random() * roomList.size()));
            }
        }

        return null;
    }

    /**
     * @return 开播房间的id
     */
    public static long getRandomLiveRoomId() {
        // Collects the followed stars whose room is live and picks one at random. If none are
        // live, it takes the first recommended plaza room that is live and not a GM room. Returns
        // 0 when neither source yields a room or an exception is caught during selection.
        FavStarListResult result = Cache.getFavStarList();
        List<FavStar.StarInfo> liveStarInfoList = new ArrayList<>();
        long roomId = 0;
        boolean isExistLive = false;
        if (result != null && result.getData() != null) {
            List<FavStar.StarInfo> starInfoList = result.getData().getStarInfoList();
            for (int i = 0; i < starInfoList.size(); i++) {
                if (starInfoList.get(i).getRoom().isLive()) {
                    isExistLive = true;
                    liveStarInfoList.add(starInfoList.get(i));
                }
            }
        }
        // Only the selection step is inside the try; an exception in the collecting loop above
        // propagates to the caller.
        try {
            if (isExistLive) {
                FavStar.StarInfo data = liveStarInfoList.get((int) (Math.random() * liveStarInfoList.size()));
                roomId = data.getRoom().getId();
            } else {
                PlazaData plazaData = Cache.getPlazaData();
                if (plazaData != null) {
                    List<RoomListResult.Data> dataList = plazaData.getRecommandRoomList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getIsLive() && !dataList.get(i).isGmRoom()) {
                            roomId = dataList.get(i).getId();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return roomId;
    }

    /**
     * 查找开播随机明星
     *
     * @return 数据
     */
    public static LiveRoomInfo getRandomLiveRoom() {
        // Uses the same selection order as getRandomLiveRoomId, but returns the room object
        // instead of its id, and null instead of 0 when nothing is found.
        FavStarListResult result = Cache.getFavStarList();
        List<FavStar.StarInfo> liveStarInfoList = new ArrayList<>();
        boolean isExistLive = false;
        if (result != null && result.getData() != null) {
            List<FavStar.StarInfo> starInfoList = result.getData().getStarInfoList();
            for (int i = 0; i < starInfoList.size(); i++) {
                if (starInfoList.get(i).getRoom().isLive()) {
                    isExistLive = true;
                    liveStarInfoList.add(starInfoList.get(i));
                }
            }
        }
        try {
            if (isExistLive) {
                FavStar.StarInfo data = liveStarInfoList.get((int) (Math.random() * liveStarInfoList.size()));
                return (LiveRoomInfo) data;
            } else {
                PlazaData plazaData = Cache.getPlazaData();
                if (plazaData != null) {
                    List<RoomListResult.Data> dataList = plazaData.getRecommandRoomList();
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getIsLive() && !dataList.get(i).isGmRoom()) {
                            return dataList.get(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject findGiftJsonByShowIndex(int showIndex) {
        // Returns the raw JSON entry rather than a SignGiftItem, so callers can read fields the
        // item class does not copy. The first entry in key iteration order whose show_index equals
        // showIndex wins, and entries lacking show_index count as 0. Parse errors are printed and
        // give null.
        JsonObjectSerializable data = getSignGiftConfig();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data.getString());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.getString(key);

                    // 判断 value 是否包含 "show_index"
                    if (value.contains("show_index")) {
                        Object jsonValue = new JSONTokener(value).nextValue();

                        if (jsonValue instanceof JSONObject) {
                            // 如果 jsonValue 是 JSONObject 类型，直接处理
                            JSONObject jsonItem = (JSONObject) jsonValue;
                            if (jsonItem.optInt("show_index") == showIndex) {
                                return jsonItem;
                            }
                        } else if (jsonValue instanceof JSONArray) {
                            // 如果 jsonValue 是 JSONArray 类型，遍历数组
                            JSONArray jsonArray = (JSONArray) jsonValue;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                if (jsonItem.optInt("show_index") == showIndex) {
                                    return jsonItem;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JsonObjectSerializable getSignGiftConfig() {
        return null;
    }

    /**
     * A flat copy of one config entry. The opt getters turn missing keys into an empty string or 0
     * instead of throwing, so construction succeeds on any JSONObject.
     */
    public static class SignGiftItem {
        public String imageUrl;  // 图片链接
        public String name;      // 礼物名称
        public int showIndex;    // 显示索引
        public int giftType;        // 礼物类型

        public SignGiftItem(JSONObject jsonObject) {
            this.imageUrl = jsonObject.optString("img");
            this.name = jsonObject.optString("name");
            this.showIndex = jsonObject.optInt("show_index");
            this.giftType = jsonObject.optInt("giftType");
        }
    }
}
