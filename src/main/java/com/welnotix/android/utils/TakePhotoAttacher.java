/*
 * Lets an activity pick one image and hands the result to exactly one listener given at
 * construction. A Uri listener gets every outcome, with null on cancel or failure. A stream
 * listener gets an opened stream only for a real image. The activity must forward its
 * onActivityResult, onRequestPermissionsResult and onResume calls here. The picking flag ties the
 * pick request to those callbacks.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 选取图片：从相册挑一张图片，结果以输入流（{@link OnEventListener}）或Uri（{@link OnUriEventListener}）
 * 交给页面。页面需把 onActivityResult、onRequestPermissionsResult、onResume 转给它。
 * 取消选择时，Uri监听收到null（网页的文件选择回调需要这个结束）。
 */
public class TakePhotoAttacher {

    /** 选中图片的内容 */
    public interface OnEventListener {
        void onSuccess(InputStream inputStream);
    }

    /** 选中图片的Uri，取消时为null */
    public interface OnUriEventListener {
        void onSuccess(Uri imageUri);
    }

    /**
     * onActivityResult ignores every other request code, so this must not clash with other codes
     * the activity uses.
     */
    private static final int REQUEST_PICK_PHOTO = 0x5101;
    private static final int REQUEST_READ_PERMISSION = 0x5102;

    private final Activity activity;
    private final OnEventListener streamListener;
    private final OnUriEventListener uriListener;
    private final String tag;
    /** A pick was started and its result has not come back yet. */
    private boolean picking;

    public TakePhotoAttacher(Activity activity, OnEventListener listener, String tag) {
        this.activity = activity;
        this.streamListener = listener;
        this.uriListener = null;
        this.tag = tag;
    }

    public TakePhotoAttacher(Activity activity, OnUriEventListener listener, String tag) {
        this.activity = activity;
        this.streamListener = null;
        this.uriListener = listener;
        this.tag = tag;
    }

    /** 从相册选一张图片 */
    public void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent);
    }

    /** 选一张图片（相册或文件） */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        start(intent);
    }

    private void start(Intent intent) {
        try {
            // Set before launching, so onResume can end a pick that never gets a result. Android
            // delivers onActivityResult before onResume, so an answered pick is cleared first.
            picking = true;
            activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } catch (android.content.ActivityNotFoundException e) {
            picking = false;
            deliver(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        picking = false;
        // A cancelled pick, or a result with no intent, becomes null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        deliver(uri);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_READ_PERMISSION) {
            return;
        }
        // An empty grant array, which happens when the request is interrupted, is treated as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePhoto();
        } else {
            deliver(null);
        }
    }

    /**
     * Back on the page: a pick that was started but never answered (the picker went away) is
     * ended with no image.
     */
    public void onResume() {
        if (picking) {
            picking = false;
            deliver(null);
        }
    }

    /**
     * The stream listener receives an open stream and nothing here closes it. If the content
     * cannot be opened, the stream listener is not called at all.
     */
    private void deliver(Uri uri) {
        if (uriListener != null) {
            uriListener.onSuccess(uri);
        } else if (streamListener != null && uri != null) {
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                if (in != null) {
                    streamListener.onSuccess(in);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
