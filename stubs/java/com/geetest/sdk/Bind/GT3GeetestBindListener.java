// Stand-in for the Geetest GT3 captcha SDK, bind mode (com.geetest.sdk.Bind), which no registry
// here serves: the callbacks of one captcha run. The member names are the minified ones the
// decompiled caller (GeeVerifyUtils) overrides; the SDK's own names could not be told from the
// callers alone. From the caller's use: j() and a() give request parameters, k() whether the
// flow is custom, d() the dialog is ready, i(status, result) the captcha's result, c(error) an
// error, b(num) the dialog closed; e, f, g, h report intermediate results (the stand-in hands f
// the answer of the dialog's first request and h the user's result; the caller uses neither).
package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

public abstract class GT3GeetestBindListener {
    public Map<String, String> j() {
        return null;
    }

    public Map<String, String> a() {
        return null;
    }

    public void d() {
    }

    public void h(String result) {
    }

    public boolean k() {
        return false;
    }

    public void g(JSONObject jsonObject) {
    }

    public void f(JSONObject jsonObject) {
    }

    public void e(String result) {
    }

    public void i(boolean status, String result) {
    }

    public void b(int num) {
    }

    public void c(String error) {
    }
}
