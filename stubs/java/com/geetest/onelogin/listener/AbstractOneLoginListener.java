// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin), which no registry here serves:
// the callback of a number pre-fetch or a one-tap sign-in. onResult gets a JSON object whose
// "status" is 200 on success.
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);

    /** A tap on a privacy clause of the sign-in page. */
    public void onPrivacyClick(String name, String url) {
    }
}
