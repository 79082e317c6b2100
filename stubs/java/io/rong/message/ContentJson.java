// Part of the RongCloud stand-in (io.rong.message): shared JSON handling of the base fields (sender,
// mentions, burn settings) for the message types in this package. Package-private helper.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

final class ContentJson {
    private ContentJson() {
    }

    static void putBase(MessageContent content, JSONObject json) throws JSONException {
        JSONObject user = content.getJSONUserInfo();
        if (user != null) {
            json.putOpt("user", user);
        }
        JSONObject mention = content.getJsonMentionInfo();
        if (mention != null) {
            json.putOpt("mentionedInfo", mention);
        }
        if (content.isDestruct()) {
            json.put("burnDuration", content.getDestructTime());
        }
    }

    static void readBase(MessageContent content, JSONObject json) {
        if (json.has("user")) {
            content.setUserInfo(content.parseJsonToUserInfo(json.optJSONObject("user")));
        }
        if (json.has("mentionedInfo")) {
            content.setMentionedInfo(content.parseJsonToMentionInfo(json.optJSONObject("mentionedInfo")));
        }
        if (json.has("burnDuration")) {
            content.setDestruct(true);
            content.setDestructTime(json.optLong("burnDuration"));
        }
    }

    static JSONObject parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] bytes(JSONObject json) {
        try {
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
