// Stand-in for RongCloud's io.rong.push.notification.PushNotificationMessage: title, content, data and
// extra of a push notification. Parcelable.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * Holds only a title, content, data and extra in this stub, while the RongCloud class also carries
 * the push id, conversation type, target and sender of the pushed message, so only these four
 * fields survive a parcel round trip.
 */
public class PushNotificationMessage implements Parcelable {
    private String pushTitle;
    private String pushContent;
    private String pushData;
    private String extra;

    public PushNotificationMessage() {
    }

    public PushNotificationMessage(Parcel in) {
        pushTitle = ParcelUtils.readFromParcel(in);
        pushContent = ParcelUtils.readFromParcel(in);
        pushData = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, pushTitle);
        ParcelUtils.writeToParcel(dest, pushContent);
        ParcelUtils.writeToParcel(dest, pushData);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
