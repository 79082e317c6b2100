/*
 * Carries calls both ways between a page and native objects. Page calls enter through the object
 * from getBridgeInterface. findMethod routes them to an object registered under a namespace, which
 * is invoked by reflection. The answer is either the returned JSON text or a later script sent by
 * ScriptCompletionHandler. Native calls from callHandler become script text, held in pendingCalls
 * until the page calls _dsb.dsinit, and then run on the main thread. Their answers return through
 * _dsb.returnValue and are matched to handlers by call id; callId, returnHandlers and pendingCalls
 * are only touched under the bridge's own lock.
 */
package com.welnotix.android.hybrid.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bridge shared by DWebView and DX5WebView.
 * <p>
 * Page to native: the page calls _dsbridge.call("namespace.method", "{data:..., _dscbstub:cb}").
 * The method is looked up on the object added under that namespace (no namespace: ""); it must
 * carry @JavascriptInterface and take (Object) or (Object, CompletionHandler). A value returned
 * at once comes back as {"code":0,"data":value}; an asynchronous answer calls window[cb].
 * <p>
 * Native to page: callHandler evaluates window._handleMessageFromNative, and the page answers
 * through _dsb.returnValue. Calls made before the page reports _dsb.dsinit are queued.
 */
final class JsBridge {

    /**
     * The two web views differ only in how they run script.
     */
    interface ScriptRunner {
        void runScript(String script);

        Context getContext();
    }

    /**
     * Name both web views register the interface under, which becomes the global the page calls.
     */
    static final String BRIDGE_NAME = "_dsbridge";

    private final ScriptRunner runner;
    /**
     * Keyed by namespace, with "" for top-level methods; registering a second object under the
     * same namespace replaces the first.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    /**
     * Maps a call id to the handler waiting for the page's answer; an entry stays until an answer
     * marked complete removes it.
     */
    private final Map<Integer, OnReturnValue> returnHandlers = new HashMap<>();
    /**
     * Scripts and handler callbacks are posted here because page calls arrive on a thread other
     * than the main one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null until dsinit runs; afterwards null, which tells callHandler to evaluate at once
     * instead of queueing.
     */
    private List<String> pendingCalls = new ArrayList<>();
    /**
     * Incremented before use, so ids start at 1 and 0 never names a call.
     */
    private int callId = 0;

    JsBridge(ScriptRunner runner) {
        this.runner = runner;
        // Registered under _dsb at construction, so the page can reach dsinit, returnValue and the
        // other bridge methods from the start.
        addJavascriptObject(new InnerJavascriptObject(), "_dsb");
    }

    void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }


    /**
     * The object the web view registers as _dsbridge.
     */
    Object getBridgeInterface() {
        // Only this wrapper's annotated call method is visible to script; it hands off to the
        // private call below.
        return new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return JsBridge.this.call(methodName, argStr);
            }
        };
    }

    <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        // Arguments are collected into a JSON array with nulls turned into JSON null, so {"a",
        // null, 3} becomes ["a",null,3].
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg == null ? JSONObject.NULL : arg);
            }
        }
        int id;
        synchronized (this) {
            // The id and its handler are stored together under the lock, so an answer that arrives
            // quickly still finds its handler.
            id = ++callId;
            if (handler != null) {
                returnHandlers.put(id, handler);
            }
        }
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", id);
            // data holds the array's text form, so the page receives a string to parse rather than
            // an array.
            info.put("data", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // info's toString yields a JSON object literal, which the script passes as the single
        // argument.
        String script = "window._handleMessageFromNative(" + info + ")";
        synchronized (this) {
            // Checked and queued under the lock that dsinit uses to take the queue, so each script
            // either lands in the list dsinit flushes or is evaluated here.
            if (pendingCalls != null) {
                pendingCalls.add(script);
                return;
            }
        }
        evaluate(script);
    }

    boolean hasJavascriptMethod(String method) {
        return findMethod(method) != null;
    }

    private void evaluate(final String script) {
        // Script always runs on the main thread: directly when already there, otherwise posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.runScript(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runner.runScript(script);
                }
            });
        }
    }

    /**
     * Returns {target, Method}, or null. It splits at the last dot, so "a.b.c" looks for method c
     * under namespace "a.b", and a name without a dot uses the "" namespace.
     */
    private Object[] findMethod(String fullName) {
        String namespace = "";
        String name = fullName;
        int dot = fullName.lastIndexOf('.');
        if (dot >= 0) {
            namespace = fullName.substring(0, dot);
            name = fullName.substring(dot + 1);
        }
        Object target = javascriptObjects.get(namespace);
        if (target == null) {
            return null;
        }
        Method async = null;
        Method sync = null;
        for (Method m : target.getClass().getMethods()) {
            // Only public methods, as returned by getMethods, that carry @JavascriptInterface are
            // considered; others with the same name are skipped.
            if (!m.getName().equals(name) || m.getAnnotation(JavascriptInterface.class) == null) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // A two-parameter method whose second parameter is CompletionHandler is the
            // asynchronous form, and any one-parameter method is the synchronous form. If both
            // forms exist, the asynchronous one is chosen; among several candidates of one form,
            // the one returned last wins.
            if (types.length == 2 && types[1] == CompletionHandler.class) {
                async = m;
            } else if (types.length == 1) {
                sync = m;
            }
        }
        if (async == null && sync == null) {
            return null;
        }
        return new Object[]{target, async != null ? async : sync};
    }

    /**
     * Always returns JSON text: {"code":-1} when no method matches or anything throws, otherwise
     * {"code":0,"data":...}, because code is set to 0 only after the invoke succeeds.
     */
    private String call(String methodName, String argStr) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", -1);
            Object[] found = findMethod(methodName);
            if (found == null) {
                return result.toString();
            }
            Object arg = null;
            String callback = null;
            // argStr {"data":{"x":1},"_dscbstub":"cb1"} gives arg {"x":1} and callback "cb1"; an
            // empty argStr leaves both null, and JSON null data becomes Java null.
            if (!TextUtils.isEmpty(argStr)) {
                JSONObject args = new JSONObject(argStr);
                arg = args.opt("data");
                if (arg == JSONObject.NULL) {
                    arg = null;
                }
                callback = args.optString("_dscbstub", null);
            }
            Object target = found[0];
            Method method = (Method) found[1];
            method.setAccessible(true);
            Object ret;
            if (method.getParameterTypes().length == 2) {
                // The handler receives the callback name even when it is null; in that case answer
                // drops every reply.
                ret = method.invoke(target, arg, new ScriptCompletionHandler(callback));
            } else {
                ret = method.invoke(target, arg);
            }
            result.put("code", 0);
            // The return value is stored as-is and rendered by org.json; null becomes JSON null.
            result.put("data", ret == null ? JSONObject.NULL : ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Answers the page through the callback name it passed.
     */
    private class ScriptCompletionHandler implements CompletionHandler<Object> {

        private final String callback;

        ScriptCompletionHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            answer(retValue, true);
        }

        @Override
        public void complete() {
            answer(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            answer(value, false);
        }

        /**
         * Builds a script that calls the page's callback function with data; a final answer also
         * deletes the callback from window, so later answers reach nothing.
         */
        private void answer(Object value, boolean done) {
            if (callback == null) {
                return;
            }
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", value == null ? JSONObject.NULL : value);
                // The JSON is URL-encoded so that quotes and newlines cannot break the script's
                // string literal; + becomes %20 because URLEncoder writes spaces as +, which
                // decodeURIComponent leaves unchanged.
                String encoded = URLEncoder.encode(ret.toString(), "UTF-8").replace("+", "%20");
                // The try/catch keeps a missing or already deleted callback from raising an error
                // in the page.
                String script = "try{" + callback + "(JSON.parse(decodeURIComponent(\"" + encoded + "\")).data);"
                        + (done ? "delete window." + callback + ";" : "") + "}catch(e){};";
                evaluate(script);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The bridge's own methods, under the namespace _dsb.
     */
    private class InnerJavascriptObject {

        @JavascriptInterface
        public boolean hasNativeMethod(Object args) {
            if (!(args instanceof JSONObject)) {
                return false;
            }
            // The name is trimmed and resolved exactly like a page call, so {"name":" x.y "}
            // checks method y under namespace x.
            String name = ((JSONObject) args).optString("name").trim();
            return !TextUtils.isEmpty(name) && findMethod(name) != null;
        }

        @JavascriptInterface
        public void closePage(Object args) {
            // Finishing is posted to the main thread; a context that is not an Activity is left as
            // it is.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = runner.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void dsinit(Object args) {
            List<String> calls;
            synchronized (JsBridge.this) {
                // The queue is taken and nulled under the lock and run outside it, so a second
                // dsinit finds null and runs nothing.
                calls = pendingCalls;
                pendingCalls = null;
            }
            if (calls != null) {
                for (String script : calls) {
                    evaluate(script);
                }
            }
        }

        @JavascriptInterface
        public void returnValue(final Object args) {
            if (!(args instanceof JSONObject)) {
                return;
            }
            final JSONObject info = (JSONObject) args;
            // An absent or non-numeric id reads as 0, which no call uses, so such an answer finds
            // no handler.
            final int id = info.optInt("id");
            // complete defaults to true, so an answer without it removes the handler; false keeps
            // the handler for more answers under the same id.
            final boolean done = info.optBoolean("complete", true);
            final OnReturnValue handler;
            synchronized (JsBridge.this) {
                handler = done ? returnHandlers.remove(id) : returnHandlers.get(id);
            }
            if (handler == null) {
                return;
            }
            // Page values arrive as text, which is the type the handlers take.
            final String data = info.has("data") && !info.isNull("data") ? String.valueOf(info.opt("data")) : null;
            // Handlers always run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    handler.onValue(data);
                }
            });
        }
    }
}
