package com.welnotix.android.cloudapi.result;

/**
 * A user that has a gift track (the row showing gifts sent to that user) in a multi-user room.
 */
public interface GiftTrackInterface {

    long getGiftTrackId();
}
