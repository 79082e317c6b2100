/*
 * Moves an Activity's saved-instance Bundle into a file under the cache directory, so only a short
 * key passes through the system. saveState marshals outState with a Parcel and writes it to a file
 * named after the Activity's class and identity hash. It then replaces the Bundle's contents with
 * that key. restoreState reads the key, unmarshals the file back into the Bundle and deletes the
 * file. clearState removes the file when the Activity is finishing, and init empties and creates
 * the directory, so init must run before the first save.
 */
package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把页面的保存状态放到磁盘上，避免 Bundle 过大导致 TransactionTooLargeException
 * <p>
 * saveState 把 outState 写入文件并只在 Bundle 里留下文件键；restoreState 读回；
 * 页面销毁时 clearState 删除文件；init 清掉上次进程留下的文件。
 */
public class SaveBundleHelper {
    private static final String TAG = "SaveBundleHelper";
    private static final String KEY = "save_bundle_helper_key";

    private final File dir;

    public SaveBundleHelper(Context context) {
        // Without a context the JVM temp directory is used as the base.
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        dir = new File(base, "saved_state");
    }

    /** 清掉上次进程留下的状态文件 */
    public void init() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.mkdirs();
    }

    private File fileOf(String key) {
        return new File(dir, key);
    }

    private static String keyOf(Activity activity) {
        // The identity hash separates two live instances of the same class. A recreated Activity
        // gets a new key, which is why restoreState uses the key stored in the Bundle and not this
        // one.
        return activity.getClass().getName() + "_" + System.identityHashCode(activity);
    }

    public void saveState(Activity activity, Bundle outState) {
        if (activity == null || outState == null || outState.isEmpty()) {
            return;
        }
        String key = keyOf(activity);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(outState);
            // This fails if init has not created the directory; the exception is logged and
            // outState is left as it was.
            FileOutputStream out = new FileOutputStream(fileOf(key));
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            // Cleared only after the file is fully written, so a failed write leaves the whole
            // Bundle in place.
            outState.clear();
            outState.putString(KEY, key);
        } catch (Exception e) {
            LogUtils.error(TAG, "saveState error " + e);
        } finally {
            parcel.recycle();
        }
    }

    public void restoreState(Activity activity, Bundle savedState) {
        if (savedState == null || !savedState.containsKey(KEY)) {
            return;
        }
        String key = savedState.getString(KEY);
        // The key is removed so the Activity sees only its own restored entries.
        savedState.remove(KEY);
        File file = fileOf(key);
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                // A single read may return fewer bytes than asked for, so the loop repeats until
                // the buffer is full or the stream ends.
                while (offset < data.length) {
                    int read = in.read(data, offset, data.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
            } finally {
                in.close();
            }
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            // The Activity's class loader lets custom Parcelable values in the Bundle be resolved.
            Bundle restored = parcel.readBundle(activity != null ? activity.getClassLoader() : getClass().getClassLoader());
            if (restored != null) {
                savedState.putAll(restored);
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "restoreState error " + e);
        } finally {
            parcel.recycle();
            // Deleted in finally, so each saved state is read back at most once, even after a read
            // error.
            file.delete();
        }
    }

    /** 页面真正结束时删除它的状态文件（重建时保留，等 restoreState 读回） */
    public void clearState(Activity activity) {
        // A finishing Activity will not be recreated, so its file would never be read. During a
        // configuration change isFinishing is false and the file stays.
        if (activity != null && activity.isFinishing()) {
            fileOf(keyOf(activity)).delete();
        }
    }
}
