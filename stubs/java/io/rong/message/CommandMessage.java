// Stand-in for RongCloud's io.rong.message.CommandMessage ("RC:CmdMsg"): a command message between clients (not stored, not counted), with a command
// name and a data string. Encodes to / decodes from JSON {"name","data"} and is Parcelable.
package io.rong.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.common.ParcelUtils;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends io.rong.imlib.model.MessageContent {
    private static final String TAG = "CommandMessage";

    private String name;
    private String data;

    protected CommandMessage() {
    }

    public static CommandMessage obtain(String name, String data) {
        CommandMessage message = new CommandMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    public CommandMessage(byte[] bytes) {
        JSONObject json = ContentJson.parse(bytes);
        if (json == null) {
            RLog.e(TAG, "data is not a JSON object");
            return;
        }
        name = json.optString("name", null);
        data = json.optString("data", null);
        ContentJson.readBase(this, json);
    }

    public CommandMessage(Parcel in) {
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
        return "CommandMessage{name='" + name + "', data='" + data + "'}";
    }

    public static final Creator<CommandMessage> CREATOR = new Creator<CommandMessage>() {
        @Override
        public CommandMessage createFromParcel(Parcel source) {
            return new CommandMessage(source);
        }

        @Override
        public CommandMessage[] newArray(int size) {
            return new CommandMessage[size];
        }
    };
}
