/*
 * Asks the system media scanner to index one file. startScan opens the connection; the connected
 * callback scans the file's absolute path; on completion the client broadcasts a scan-file intent
 * with the returned uri and disconnects. Nothing happens until startScan is called.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
    private Context context;
    private final MediaScannerConnection scannerConnection;
    private File file;

    /**
     * Constructor
     *
     * @param context Context
     * @param file    A file instance to the media to be scanned.
     */
    public MediaScannerConnectionClient(Context context, File file) {
        // The application context is kept rather than the caller's, so the pending scan does not
        // hold an activity.
        this.context = context.getApplicationContext();
        this.file = file;
        scannerConnection = new MediaScannerConnection(this.context, this);
    }

    public void startScan() {
        scannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scannerConnection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Intent scanningFinishedIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanningFinishedIntent.setData(uri);
        context.sendBroadcast(scanningFinishedIntent);
        scannerConnection.disconnect();
    }
}
