// Stand-in for Tencent mars-xlog (com.tencent.mars.xlog), which no registry here serves and whose
// log writer (compressed, encrypted files) is native. No file is written here: open and the file
// limits are kept as calls only, and Log prints to android.util.Log while the console is open.
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {
    public Xlog() {
    }

    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String nameprefix, String pubkey) {
    }

    public void setMaxFileSize(long logInstancePtr, long maxSize) {
    }

    public void setMaxAliveTime(long logInstancePtr, long aliveSeconds) {
    }
}
