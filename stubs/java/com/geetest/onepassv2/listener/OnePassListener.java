// Stand-in for the Geetest OnePass SDK (com.geetest.onepassv2), which no registry here serves:
// the callback of a phone-number check.
package com.geetest.onepassv2.listener;

import org.json.JSONObject;

public interface OnePassListener {
    void onTokenSuccess(JSONObject jsonObject);

    void onTokenFail(JSONObject jsonObject);
}
