/*
 * Makes sure a directory exists at a path, deleting a plain file of the same name first, and
 * returns whether the directory is there afterwards.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 目录检查：确保目录存在，同名的普通文件会被删除后重建为目录
 */
public final class FileCheckUtils {

    private FileCheckUtils() {
    }

    public static boolean checkDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.isFile()) {
            dir.delete();
        }
        return dir.isDirectory() || dir.mkdirs();
    }
}
