// Stand-in for RongCloud's io.rong.message.CommandNotificationMessage ("RC:CmdNtf"): a stored command notification (not counted), with a command
// name and a data string. Encodes to / decodes from JSON {"name","data"} and is Parcelable.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:CmdNtf", flag = MessageTag.ISPERSISTED)
public class CommandNotificationMessage extends io.rong.imlib.model.MessageContent {
    private static final String TAG = "CommandNotificationMessage";

    private String name;
    private String data;

    protected CommandNotificationMessage() {
    }

    public static CommandNotificationMessage obtain(String name, String data) {
        CommandNotificationMessage message = new CommandNotificationMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    public CommandNotificationMessage(byte[] bytes) {
        JSONObject json = ContentJson.parse(bytes);
        if (json == null) {
            RLog.e(TAG, "data is not a JSON object");
            return;
        }
        name = json.optString("name", null);
        data = json.optString("data", null);
        ContentJson.readBase(this, json);
    }

    public CommandNotificationMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name);
            json.putOpt("data", data);
            ContentJson.putBase(this, json);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        return ContentJson.bytes(json);
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public String toString() {
        return "CommandNotificationMessage{name='" + name + "', data='" + data + "'}";
    }

    public static final Creator<CommandNotificationMessage> CREATOR = new Creator<CommandNotificationMessage>() {
        @Override
        public CommandNotificationMessage createFromParcel(Parcel source) {
            return new CommandNotificationMessage(source);
        }

        @Override
        public CommandNotificationMessage[] newArray(int size) {
            return new CommandNotificationMessage[size];
        }
    };
}
