/*
 * Drives choosing, cropping and uploading a profile image for a host Activity, which must forward
 * onActivityResult and its save/restore state calls. launchCamera and launchAlbumPicker start
 * system activities; their results lead to startCrop, and the crop result hands avatarPath to the
 * Callback. onPickRequest instead opens the PictureSelector gallery, whose own cropper returns a
 * file that uploadImage sends on a background task. Upload outcomes reach the caller through the
 * Handler: REQUEST_PICK is reused as the success message and REQUEST_CAPTURE as the failure
 * message. captureUri and avatarPath are the state shared between launching an activity and
 * handling its result.
 */
package com.welnotix.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.elvedor.android.utils.GlideEngine;

import java.io.File;
import java.util.List;

public class PickImageHelper {
    /**
     * Request codes passed to startActivityForResult. REQUEST_PICK and REQUEST_CAPTURE also serve
     * as Handler message codes in uploadImage.
     */
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CAPTURE = REQUEST_PICK + 1;
    public static final int REQUEST_CROP = REQUEST_CAPTURE + 1;

    public static final int SOURCE_PICK = REQUEST_PICK;
    public static final int SOURCE_CAPTURE = REQUEST_CAPTURE;

    private static final String ORIGIN_URI_KEY = "origin_uri";
    private static final String LOCAL_PATH_KEY = "local_path";
    /**
     * The "%d" is filled in the constructor, and the leading dot makes the file name start with a
     * dot inside the cache directory.
     */
    public static final String AVATAR_PATH_FORMAT = ShowConfig.getCacheDir() + File.separator + ".%d.avatar.jpg";
    private Activity activity;
    private Handler handler;
    private String avatarPath;
    /**
     * Set by launchCamera before the camera starts and read back in onActivityResult, so it must
     * survive Activity recreation through saveState and restoreState.
     */
    private Uri captureUri;

    private Callback callback;

    /**
     * Both must be positive for startCrop to use CropImageActivity; the default of zero selects
     * the system crop intent.
     */
    private int cropWidth, cropHeight;

    public PickImageHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // The number in the file name comes from the user id and, when logged in, the hash code of
        // the current picture URL (0 otherwise), so a different picture URL gives a different
        // cache file. When logged in, the user info, its data and its picture URL must all be
        // non-null.
        this.avatarPath = String.format(AVATAR_PATH_FORMAT, UserUtils.getUserId() + (UserUtils.isLoggedIn() ? UserUtils.getUserInfoResult().getData().getPicUrl().hashCode() : 0));
        configureVmPolicy();
    }

    @TargetApi(18)
    private void configureVmPolicy() {
        // Only on API 24 and above does this replace the process-wide StrictMode VM policy with
        // one built from a fresh builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void startCrop(Uri input) {
        try {
            // With setCropSize(720, 720), the image goes to CropImageActivity with the output path
            // and size as extras. With the default 0 × 0, the generic
            // "com.android.camera.action.CROP" intent is used instead, with a fixed 4:3 aspect and
            // output written to avatarPath as a file URI.
            if (cropWidth > 0 && cropHeight > 0) {
                Intent intent = new Intent(activity, CropImageActivity.class);
                intent.putExtra("input", input);
                intent.putExtra("output", avatarPath);
                intent.putExtra("width", cropWidth);
                intent.putExtra("height", cropHeight);
                activity.startActivityForResult(intent, REQUEST_CROP);
            } else {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(input, "image/*");
                intent.putExtra("output", Uri.fromFile(new File(avatarPath)));
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 4);
                intent.putExtra("aspectY", 3);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                activity.startActivityForResult(intent, REQUEST_CROP);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
        }
    }

    public boolean isAvailable() {
        return handler != null && activity != null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, are ignored and no callback
        // runs.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK:
                    if (data != null && data.getData() != null) {
                        // A picked image goes straight to cropping; the later crop result, not
                        // this one, reports success.
                        startCrop(data.getData());
                    } else {
                        if (callback != null) {
                            callback.onImagePicFail();
                        }
                    }
                    break;
                case REQUEST_CAPTURE:
                    // captureUri is set only by launchCamera or restoreState. If neither ran in
                    // this instance, it is null and the fail callback fires.
                    if (captureUri != null) {
                        startCrop(captureUri);
                    } else {
                        if (callback != null) {
                            callback.onImagePicFail();
                        }
                    }
                    break;
                case REQUEST_CROP: {
                    // Success is judged only by avatarPath being non-empty; the file itself is not
                    // checked before it is passed to onImagePicSuccess.
                    if (StringUtils.isEmpty(avatarPath)) {
                        if (callback != null) {
                            callback.onImagePicFail();
                        }
                    } else {
                        if (callback != null) {
                            callback.onImagePicSuccess(avatarPath);
                        }
                    }
                }
                break;
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Overwrites the constructor's path with the saved one, so a crop started before
            // recreation reports the same file.
            avatarPath = savedInstanceState.getString(LOCAL_PATH_KEY);
            captureUri = savedInstanceState.getParcelable(ORIGIN_URI_KEY);
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable(ORIGIN_URI_KEY, captureUri);
            outState.putString(LOCAL_PATH_KEY, avatarPath);
        }
    }

    /**
     * 选择相册页面
     */
    public void openPictureSelector() {
        // Uses single selection with the library's own 720×720 square crop. Only the first result
        // is used, and its cropped path (getCutPath) is uploaded with type 0.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())//图片
                .imageEngine(GlideEngine.getInstance())
                .theme(R.style.picture_WeChat_style)//主题样式设置
                .isWeChatStyle(true)//是否开启微信图片选择风格
                .isUseCustomCamera(false)//是否使用自定义相机

                .isPageStrategy(true)//是否开启分页策略
                .setRecyclerAnimationMode(1)//列表动画效果
                .isAndroidQTransform(true)//是否需要处理Android Q 拷贝至应用沙盒的操作

                .imageSpanCount(4)//每行显示个数
                .isReturnEmpty(true)//未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
                .selectionMode(1)// 多选 or 单选
                .isPreviewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat(".png")// 拍照保存图片格式后缀
                .hideBottomControls(false)// 是否隐藏裁剪工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isDragFrame(false)// 是否可拖动裁剪框(固定)
                .cropImageWideHigh(720, 720)// 裁剪宽高
                .withAspectRatio(1,1)//裁剪宽高比
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .isEnableCrop(true)
                // 是否裁剪 true or false
                .rotateEnabled(true)// 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        // An empty result list, which is possible because isReturnEmpty is true,
                        // shows an upload-failure toast and uploads nothing.
                        if (result != null && !result.isEmpty()) {
                            LocalMedia file = (LocalMedia) result.get(0);
                            uploadImage(file.getCutPath(), 0);
                        } else {
                            PromptUtils.showToast("头像上传失败");
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 打开相机
     *
     * @param title 未使用
     */
    public void launchCamera(final CharSequence title) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to a fixed ".temp.jpg" inside a "welnotix" folder on external
            // storage, so each capture replaces the previous temporary file.
            String tempPath = EnvironmentUtils.Storage.getExternalStoragePath() + File.separator + "welnotix" + File.separator + ".temp.jpg";
            captureUri = Uri.fromFile(new File(tempPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
        }
    }

    /**
     * 打开相册
     *
     * @param title 选择框的标题
     */
    public void launchAlbumPicker(final CharSequence title) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The title parameter is used only as the chooser title; a missing gallery app is
            // reported by toast, with no callback.
            activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            PromptUtils.showToast("非常抱歉您的手机系统不支持相册功能!");
        }
    }

    public void onPickRequest(String simpleName) {
        openPictureSelector();
    }

    /**
     * 上传图片
     * @param path 图片路径
     * @param type 上传图片类型
     */
    public void uploadImage(final String path, final int type) {
        // 执行上传文件
        Manager.getInstance().executeOnCalculation(new Runnable() {
            @Override
            public void run() {
                // Runs on the Manager's background executor, and the URL carries the access token
                // and the upload type as query parameters.
                HttpRequest.HttpRequestResult result = HttpRequest.uploadFile(APIConfig.getApiUrl() + "/qiniu/upload_pic?access_token=" + UserUtils.getTokenKey()+"&type="+type, path);
                if (result != null) {
                    try {
                        UserEditResult uploadFeebackResult = JSONUtils.fromJson(StringUtils.streamToString(result.getStream()), UserEditResult.class);
                        if (uploadFeebackResult != null) {
                            if (uploadFeebackResult.getCode() == ResultCode.SUCCESS.getCode()) {
                                // On success, sends what=REQUEST_PICK, arg1=type and obj=the
                                // returned picture URL, then returns so the failure message below
                                // is skipped.
                                handler.sendMessage(Message.obtain(handler, REQUEST_PICK, type, 0, uploadFeebackResult.getmData().getPic_url()));
                                return;
                            } else if (uploadFeebackResult.getCode() == ResultCode.MODIFY_IMAGE_ILLEGAL.getCode()) {
                                // The illegal-image code shows its own message and dismisses the
                                // progress dialog, then returns without sending any Handler
                                // message.
                                PromptUtils.showToast(com.zallevan.android.R.string.upload_pic_failure_for_illegal);
                                PromptUtils.dismissProgressDialog();
                                return;
                            } else if (!AppUtils.handleErrorCode(uploadFeebackResult.getCode())) {
                                CheckUtils.checkResult(uploadFeebackResult);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException("exceptionStackTrace", e, true);
                    }
                }
                // Reached on a null response, any exception while parsing, a null parsed result or
                // an error code. The handler receives REQUEST_CAPTURE with no payload.
                handler.sendEmptyMessage(REQUEST_CAPTURE);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Call this before the pick or capture result arrives, because startCrop reads these values at
     * that moment.
     */
    public void setCropSize(int w, int h) {
        cropWidth = w;
        cropHeight = h;
    }

    /**
     * Receives the results of the camera or album path followed by cropping. The PictureSelector
     * path reports through the Handler instead.
     */
    public interface Callback {
        void onImagePicSuccess(String output);

        void onImagePicFail();
    }
}
