// Stand-in for Aliyun Sophix (com.taobao.sophix), the hot-patch SDK, served only by Aliyun's own
// repository. Patches come from Aliyun's patch server, which isn't here: the set-up calls are
// kept, a patch query finds nothing to load (the status listener hears "no new patch", code 6),
// and there are no local patches to clean. killProcessSafely ends the process, as the SDK does.
package com.taobao.sophix;

import android.app.Application;
import android.os.Process;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;

public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    /** The status code the SDK reports when the server has no newer patch */
    private static final int CODE_REQ_NOUPDATE = 6;

    private Application mContext;
    private String mAppVersion;
    private boolean mEnableDebug;
    private boolean mEnableFullLog;
    private final List<String> mTags = new ArrayList<>();
    private PatchLoadStatusListener mPatchLoadStatusListener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public synchronized SophixManager setContext(Application context) {
        this.mContext = context;
        return this;
    }

    public synchronized SophixManager setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
        return this;
    }

    public synchronized SophixManager setEnableDebug(boolean enableDebug) {
        this.mEnableDebug = enableDebug;
        return this;
    }

    public synchronized SophixManager setEnableFullLog() {
        this.mEnableFullLog = true;
        return this;
    }

    public synchronized SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.mPatchLoadStatusListener = listener;
        return this;
    }

    public synchronized void setTags(List<String> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
    }

    public synchronized void initialize() {
    }

    /** Asks the patch server for a new patch; there is none here, so nothing is loaded. */
    public void queryAndLoadNewPatch() {
        PatchLoadStatusListener listener;
        synchronized (this) {
            listener = mPatchLoadStatusListener;
        }
        if (listener != null) {
            listener.onLoad(0, CODE_REQ_NOUPDATE, "no new patch", 0);
        }
    }

    /** Removes downloaded patches; none are ever downloaded here. */
    public void cleanPatches() {
    }

    public void killProcessSafely() {
        Process.killProcess(Process.myPid());
    }
}
