/*
 * Maps a toast type string to a new GroupToast subclass. Each call builds a fresh instance.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

public class GroupToastFactory {
    public static final String ENTRY_TOAST_TYPE = "ENTRY_TOAST";
    public static final String FIRST_TALK_TOAST_TYPE = "FIRST_TALK_TOAST";
    public static final String FIRST_GIFT_TOAST_TYPE = "FIRST_GIFT_TOAST";
    public static final String THIRTY_ARRIVED_TOAST_TYPE = "THIRTY_ARRIVED_TOAST";


    public static GroupToast createToast(String type) {
        // A Java switch on a null String throws NullPointerException. An unknown type returns null
        // instead, so callers get a toast only for the four constants.
        switch (type) {
            case ENTRY_TOAST_TYPE:
                return new EntryGroupToast();
            case FIRST_TALK_TOAST_TYPE:
                return new FirstTalkGroupToast();
            case THIRTY_ARRIVED_TOAST_TYPE:
                return new ThirtyMinitesGroupToast();
            case FIRST_GIFT_TOAST_TYPE:
                return new FirstGiftGroupToast();
            default:
                return null;
        }
    }
}
