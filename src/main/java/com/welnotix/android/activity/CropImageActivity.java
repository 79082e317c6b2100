package com.welnotix.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picture to the size asked for. Extras: "input" the picture's Uri, "output" the file
 * path to write (JPEG), "width" and "height" in pixels. The middle of the picture is kept at the
 * asked aspect ratio and scaled to the size; the result is RESULT_OK when the file was written.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra("input");
        String output = getIntent().getStringExtra("output");
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        setResult(crop(input, output, width, height) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(Uri input, String output, int width, int height) {
        if (input == null || output == null || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap source = null;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.info(TAG, "cannot read " + input + ": " + e);
        }
        if (source == null) {
            PromptUtils.showToast("图片读取失败");
            return false;
        }
        // The largest middle part with the asked aspect ratio.
        int cropW = source.getWidth();
        int cropH = cropW * height / width;
        if (cropH > source.getHeight()) {
            cropH = source.getHeight();
            cropW = cropH * width / height;
        }
        int x = (source.getWidth() - cropW) / 2;
        int y = (source.getHeight() - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, x, y, cropW, cropH);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        try (FileOutputStream out = new FileOutputStream(output)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtils.info(TAG, "cannot write " + output + ": " + e);
            return false;
        }
    }
}
