package com.welnotix.android.utils.agora;

/**
 * A user in a link-mic video call, keyed by the call's uid.
 */
public class UserInfo {
}
