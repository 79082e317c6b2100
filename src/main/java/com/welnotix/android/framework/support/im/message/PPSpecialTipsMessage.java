/*
 * Carries a list of tip items, each a text and a colour string, as IM message content, and
 * converts that list between a UTF-8 JSON payload and an Android Parcel. encode writes an object
 * whose "content" key holds one JSON object per item, and the byte[] constructor reads that same
 * shape back, building one item from each JSON object in the array. writeToParcel and the Parcel
 * constructor move only the list, and CREATOR routes rebuilding through that constructor. The
 * nested item class does the per-entry JSON and Parcel work, and failures in either direction are
 * logged rather than thrown.
 */
package com.welnotix.android.framework.support.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnotix.android.sdk.lib.util.LogUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tag value is the type name this content is registered under, so senders and receivers must
 * use the same string.
 */
@MessageTag(value = "MM:SpecialTipMsg", flag = MessageTag.ISCOUNTED)
public class PPSpecialTipsMessage extends MessageContent {

    /**
     * Stays null until it is set or decoded; encode and the byte[] constructor treat a null list
     * differently from an empty one.
     */
    private List<SpecialTipMessageItem> content;

    public PPSpecialTipsMessage(Parcel in) {
        // Must stay in step with writeToParcel, which writes this list and nothing else.
        setContent(ParcelUtils.readListFromParcel(in,
                SpecialTipMessageItem.class));
    }

    public PPSpecialTipsMessage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Any existing list, even an empty one, produces "content":[]; only a null list takes
            // the else branch.
            if (content != null) {
                JSONArray array = new JSONArray();
                if (!content.isEmpty()) {
                    for (SpecialTipMessageItem message : content) {
                        array.put(message.toJSONObject());
                    }
                }

                jsonObject.put("content", array);
            } else {
                // org.json removes a key when it is put with a null value, so a null list encodes
                // as "{}" and decoding that leaves content null again.
                jsonObject.put("content", null);
            }

            // Example: one item with text "Hi" and colour "#f00" encodes as
            // {"content":[{"text":"Hi","color":"#f00"}]}.
            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.errorThrowable("PPSpecialTipMessage", "encode error", e);
        }
        // Reached only when building or converting the JSON threw, so callers get an empty payload
        // instead of null.
        return new byte[0];
    }

    public List<SpecialTipMessageItem> getContent() {
        return content;
    }

    public void setContent(List<SpecialTipMessageItem> content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
    }

    public PPSpecialTipsMessage(byte[] data) {

        String jsonStr;
        try {
            jsonStr = new String(data, StandardCharsets.UTF_8);

            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing key, or a value that is not an array (optJSONArray returns null), leaves
            // content null rather than empty.
            if (jsonObject.has("content")) {
                JSONArray array = jsonObject.optJSONArray("content");
                if (array != null) {
                    List<SpecialTipMessageItem> items = new ArrayList<>();
                    JSONObject jsonObject1 = null;
                    // Array entries that are not JSON objects are skipped, so [{"text":"a"},5]
                    // yields a list of one item.
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject1 = array.optJSONObject(i);
                        if (jsonObject1 != null) {
                            items.add(new SpecialTipMessageItem(jsonObject1));
                        }
                    }
                    // Assigned only after the loop finishes, so an exception before this point
                    // leaves content null.
                    this.content = items;
                }
            }
        } catch (Exception e) {
            // Malformed input, and null data (new String throws on it), end up here, leaving
            // content null.
            LogUtils.logStackTrace(e);
        }
    }

    /**
     * Parcelable needs this static factory so the message can be rebuilt from a Parcel through the
     * Parcel constructor.
     */
    public static final Creator<PPSpecialTipsMessage> CREATOR = new Creator<PPSpecialTipsMessage>() {

        @Override
        public PPSpecialTipsMessage createFromParcel(Parcel in) {
            return new PPSpecialTipsMessage(in);
        }

        @Override
        public PPSpecialTipsMessage[] newArray(int size) {
            return new PPSpecialTipsMessage[size];
        }
    };

    public static class SpecialTipMessageItem implements Parcelable {
        private String text;


        public SpecialTipMessageItem() {
        }

        public String getColor() {
            return color;
        }

        public String getText() {
            return text;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setText(String text) {
            this.text = text;
        }

        private String color;

        /**
         * A null text or colour is dropped from the object by put, so an item with no colour
         * encodes only "text".
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("text", this.text);
                jsonObject.put("color", this.color);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Text is written before colour, and the Parcel constructor must read them in that
            // same order.
            dest.writeString(this.text);
            dest.writeString(this.color);
        }

        /**
         * A key that is absent from the JSON leaves its field null rather than an empty string.
         */
        public SpecialTipMessageItem(JSONObject jsonObject) {
            if (jsonObject.has("text")) {
                text = jsonObject.optString("text");
            }
            if (jsonObject.has("color")) {
                color = jsonObject.optString("color");
            }
        }

        protected SpecialTipMessageItem(Parcel in) {
            this.text = in.readString();
            this.color = in.readString();
        }

        public static final Creator<SpecialTipMessageItem> CREATOR = new Creator<SpecialTipMessageItem>() {
            @Override
            public SpecialTipMessageItem createFromParcel(Parcel source) {
                return new SpecialTipMessageItem(source);
            }

            @Override
            public SpecialTipMessageItem[] newArray(int size) {
                return new SpecialTipMessageItem[size];
            }
        };
    }

}
