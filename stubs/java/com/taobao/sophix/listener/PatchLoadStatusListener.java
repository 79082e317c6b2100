// Stand-in for Aliyun Sophix (com.taobao.sophix), the hot-patch SDK, served only by Aliyun's own
// repository: the callback for patch query, download and load results.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
