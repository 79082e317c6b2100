/*
 * Decompresses data in two ways: it wraps an HTTP-style response stream in a gzip or raw-deflate
 * decoder, and it extracts a zip file into a directory. For the stream, it peeks at the first two
 * bytes and rewinds, so the returned stream still yields the whole payload. Extraction writes each
 * entry under the destination and refuses any entry whose resolved path falls outside it.
 */
package com.welnotix.android.sdk.lib.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩工具：解压 gzip/deflate 响应流，解压 zip 文件
 */
public final class ZIPUtils {

    private ZIPUtils() {
    }

    /** 包装成解压流：gzip 头（1f 8b）按 gzip，否则按 deflate */
    public static InputStream decompress(InputStream in) throws IOException {
        // Wrapping is needed because mark/reset must be supported; the caller's stream may not
        // support them, so the caller should read only from the returned stream from now on.
        BufferedInputStream buffered = new BufferedInputStream(in);
        buffered.mark(2);
        int b1 = buffered.read();
        int b2 = buffered.read();
        // Rewinding puts the two peeked bytes back, so the decoder below sees the header. An empty
        // input gives -1 for both bytes and falls through to deflate.
        buffered.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(buffered);
        }
        return new InflaterInputStream(buffered);
    }

    /**
     * 把 zipPath 解压到 destDir（以分隔符结尾的目录），条目路径跳出目标目录时拒绝
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator makes the prefix check exact: without it, a destination "/a/out"
        // would also accept "/a/outside/x".
        String canonicalDir = dir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry named "../x" resolves next to the
                // destination, fails the prefix test, and aborts the whole extraction with an
                // IOException.
                if (!out.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("illegal zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not
                    // the end of the archive, so each file gets only its own bytes.
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            // Closing the zip stream also closes the FileInputStream it wraps.
            zip.close();
        }
    }
}
