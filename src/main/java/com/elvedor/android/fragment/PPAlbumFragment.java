/*
 * Shows a user's album as a grid and lets the user add or delete photos. The first cell of the
 * grid is an add tile, and the other cells are server photos loaded 30 at a time. Adding runs from
 * the add tile to a source dialog, then to the camera or ImageSelectorActivity, back through
 * onActivityResult and a confirm dialog, and into UploadTask. UploadTask compresses each file,
 * uploads it with a fetched token and registers the resulting URL with the server. Paging state
 * lives in mPhotoListResult and mIsAllLoaded, which requestPhotos replaces or merges and the grid
 * adapter reads. Any upload success or any deletion reloads the list from page 1.
 */
package com.elvedor.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.activity.ImageSelectorActivity;
import com.welnotix.android.activity.StarGalleryActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.upyun.UpYunException;
import com.welnotix.android.framework.support.upyun.Uploader;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.image_selector.utils.BitmapUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PPAlbumFragment extends BaseFragment {
    private static final String TAG = PPAlbumFragment.class.getSimpleName();

    /**
     * Request code for the image selector, which onActivityResult tells apart from TAKE_PHOTO.
     */
    private static final int CHOOSE_PHOTO = 0x2DC;  //相册选择

    public static final int TAKE_PHOTO = 0xC9;  //拍照

    private GridView mGridView;

    /**
     * MediaStore row that the camera writes into. takePhoto sets it, it is saved across
     * recreation, and it is deleted again if the capture fails or is cancelled.
     */
    private Uri mImageCaptureUri;

    private TextView footerView;

    private StarPhotoListResult mPhotoListResult;

    private long mUserId;

    private String mAccessToken;

    /**
     * When true, loadMorePhoto does nothing. It starts true so that no further page is requested
     * before the first response sets it from isAllDataLoaded.
     */
    private boolean mIsAllLoaded; //是否加载全部数据

    /**
     * Paths returned by the image selector, replaced on each confirmed selection.
     */
    private ArrayList<String> mResults = new ArrayList<String>();

    private List<String> mTargetPaths;

    /**
     * Counters that UploadTask.doInBackground writes and onPostExecute reads. invalidCount counts
     * results with code 30431, successCount counts photos registered, and uploadNum counts the
     * paths given.
     */
    private int invalidCount;

    private int successCount;

    private int uploadNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture URI so that onActivityResult can still reach the camera's
        // MediaStore row if the fragment was recreated while the camera was open.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_capture_uri", mImageCaptureUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_pp_album, null);
        fragmentView.setVisibility(View.VISIBLE);
        mAccessToken = UserUtils.getTokenKey();
        mUserId = UserUtils.getUserId();
        mIsAllLoaded = true;

        mGridView = (GridView) fragmentView.findViewById(R.id.album_grid);
        // 第一行加入一个＋号
        // 后面的图片动态加入

        mGridView.setAdapter(mGridAdapter);

        // Starts with an empty result so the adapter shows only the add tile until the first page
        // arrives; requestPhotos(true) then replaces it.
        mPhotoListResult = new StarPhotoListResult();
        mGridAdapter.notifyDataSetChanged();
        requestPhotos(true);

        return fragmentView;
    }

    public void showOptionDialog() {
        final TextListDialog dialog = new TextListDialog(getContext(),
                new OnValueSelectListener() {
                    @Override
                    public void onValueSelected(final Dialog dialog, final PopupWindow popupWindow,
                                                final int position, final String displayedName, final String actualValue, final long id, final Object extra) {
                        // Position 0 opens the camera; any other position opens
                        // ImageSelectorActivity for selecting several images.
                        if (position == 0) {
                            takePhoto();
                        } else {
                            Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                            // 设置最大图片选择数量
                            intent.putExtra("selector_max_image_number", 9);

                            // 设置最小的图片大小(单位Byte)
                            intent.putExtra("selector_min_image_size", 50000);

                            // 是否显示相机
                            intent.putExtra("selector_show_camera", false);

                            // 初始已选图片列表
                            intent.putStringArrayListExtra("selector_initial_selected_list", null);
                            // The selected paths come back under the "selector_results" extra,
                            // which onActivityResult reads once the upload is confirmed.
                            startActivityForResult(intent, CHOOSE_PHOTO);
                        }
                    }
                });

        // 设置弹出框标题
        dialog.setTitle(com.zallevan.android.R.string.choose_pic);

        dialog.getListControler().setTextColor4(getContext().getResources().getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray));
        dialog.getListControler().setTexts(getContext().getResources().getStringArray(R.array.array_crop_portrait_source));
        dialog.show();
    }

    /**
     * 启动相机拍照
     */
    private void takePhoto() {
        // Cleared first so that a failed insert leaves no stale URI for the catch block or
        // onActivityResult to delete.
        mImageCaptureUri = null;
        try {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "");
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // An empty MediaStore image row is inserted before the camera starts, so the camera
            // has a content URI to write the JPEG into through EXTRA_OUTPUT.
            mImageCaptureUri = getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, TAKE_PHOTO);

        } catch (Exception e) {
            e.printStackTrace();
            // Removes the inserted row when the camera cannot be started, so no empty entry is
            // left in the media store.
            if (mImageCaptureUri != null) {
                getContext().getContentResolver().delete(mImageCaptureUri, null, null);
                mImageCaptureUri = null;
            }
            PromptUtils.showToast("无法启动相机！");
        }
    }

    private void requestPicPermissions() {
        PermissionUtils.requestPermissions(getContext(), PermissionUtils.PIC_PERMISSIONS, 2);
    }

    public void loadMorePhoto() {
        if (!mIsAllLoaded) {
            requestPhotos(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode,
                                 final Intent data) {
        // Any result other than OK ends here. For a cancelled or failed capture, the pre-inserted
        // MediaStore row is deleted so the empty entry does not stay behind.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO && mImageCaptureUri != null) {
                getContext().getContentResolver().delete(mImageCaptureUri, null, null);
                mImageCaptureUri = null;
            }
            return;
        }
        StandardPromptDialog standardPromptDialog = null;
        // Both cases ask for confirmation first, and nothing is uploaded until the positive button
        // is pressed.
        switch (requestCode) {
            case TAKE_PHOTO:
                standardPromptDialog = new StandardPromptDialog(getContext(),
                        new StandardPromptDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick() {
                                // Runs later from the dialog, so it reads the field as it stands
                                // at click time.
                                processPhoto(mImageCaptureUri);
                            }
                        });
                standardPromptDialog.setBuyingPromptText("确定要上传该照片吗？");
                standardPromptDialog.setSureButtonText("上传");

                standardPromptDialog.show();
                break;
            case CHOOSE_PHOTO:
                standardPromptDialog = new StandardPromptDialog(getContext(),
                        new StandardPromptDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick() {
                                // 选中的结果
                                mResults = data.getStringArrayListExtra("selector_results");
                                // A null or empty selection uploads nothing and shows no progress
                                // dialog.
                                if (null != mResults && !mResults.isEmpty()) {
                                    if (!PromptUtils.isProgressDialogShowing()) {
                                        PromptUtils.showProgressDialog(getContext(), R.string.posting_data, false);
                                    }
                                    // UploadTask dismisses this progress dialog in onPostExecute.
                                    new UploadTask().execute(mResults);
                                }
                            }
                        });
                standardPromptDialog.setBuyingPromptText("确定要上传这些照片吗？");
                standardPromptDialog.setSureButtonText("上传");

                standardPromptDialog.show();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getTargetFilePath(final String sourceFilePath) {
        if (StringUtils.isEmpty(sourceFilePath)) {
            return null;
        }

        // The name joins the source file name, an underscore and the current time in milliseconds,
        // so compressing the same photo twice gives two distinct cache files.
        String targetFilePath = ShowConfig.getImageCacheDir() + File.separator + BitmapUtils.getFileName(sourceFilePath) + "_" + System.currentTimeMillis() + ".jpg";
        File targetFile = new File(targetFilePath);
        // An existing file is reused. Otherwise an empty file is created, and null is returned
        // when creation fails or throws.
        if (targetFile.exists()) {
            return targetFilePath;
        }

        boolean result;
        try {
            result = targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (result) {
            return targetFilePath;
        }
        return null;
    }

    private String compressPhoto(final String sourcePath) {
        final String targetPath = getTargetFilePath(sourcePath);
        if (!StringUtils.isEmpty(targetPath)) {
            // Passes 640.0f to BitmapUtils.compressImage along with the cache target and returns
            // the path it yields. A null result means no upload is tried for this photo.
            return BitmapUtils.compressImage(sourcePath, targetPath, 640.0f);
        }

        return null;
    }

    private void processPhoto(final Uri imageUri) {
        if (imageUri == null) {
            return;
        }

        // UploadTask works on file paths, so the capture content URI is first resolved to the path
        // in its DATA column.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = getActivity().managedQuery(imageUri, proj, null, null,
                null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        Log.d(TAG, "take photo path: " + img_path);
        List<String> paths = new ArrayList<String>();
        // A one-item list lets the camera photo take the same UploadTask path as gallery
        // selections.
        paths.add(img_path);
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(getContext(), R.string.posting_data, false);
        }
        new UploadTask().execute(paths);
    }

    private int getPage() {
        if (mPhotoListResult != null) {
            // Derives the next page from the stored page and size. Every response is stamped with
            // size 30, so page 2 gives 2 * 30 / 30 + 1 = 3.
            return mPhotoListResult.getPage() * mPhotoListResult.getSize() / 30 + 1;
        } else {
            return 1;
        }
    }

    private void requestPhotos(final boolean reset) {
        if (!PromptUtils.isProgressDialogShowing() && getContext() != null) {
            PromptUtils.showProgressDialog(getContext(), R.string.posting_data);
        }

        // A reset reloads page 1 and replaces the list; otherwise the next page is fetched and
        // merged.
        final int pageNumber = reset ? 1 : getPage();

        // The token is read from UserUtils again at request time rather than taken from
        // mAccessToken.
        PublicAPI.getStarPhotos(mUserId, pageNumber, 30).execute(UserUtils.getTokenKey(), new RequestCallback<StarPhotoListResult>() {

            @Override
            public void onRequestSuccess(StarPhotoListResult starPhotoListResult) {
                PromptUtils.dismissProgressDialog();
                // Stamps the page and size onto the response so that getPage can compute the
                // following page from mPhotoListResult.
                starPhotoListResult.setPage(pageNumber);
                starPhotoListResult.setSize(30);
                mIsAllLoaded = starPhotoListResult.isAllDataLoaded();
                // On reset the new page replaces the list; otherwise ResultUtils.merge combines it
                // with the pages already held.
                mPhotoListResult = reset ? starPhotoListResult : ResultUtils.merge(mPhotoListResult, starPhotoListResult);
                mGridAdapter.notifyDataSetChanged();
                if (footerView != null) {
                    footerView.setVisibility(mIsAllLoaded ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onRequestFailure(StarPhotoListResult errorResult) {
                // On failure the list and mIsAllLoaded stay as they were, so a later loadMorePhoto
                // asks for the same page again.
                PromptUtils.dismissProgressDialog();
                mGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the URL string that Uploader yields for the file. Returns null when the file is
     * missing, when the token result is absent or unsuccessful, or when Uploader throws
     * UpYunException.
     */
    private String upload(final String filePath, final String path, final UploadTokenResult uploadTokenResult) {
        if (!FileUtils.isFileExists(filePath)) {
            return null;
        }

        if (uploadTokenResult == null || !uploadTokenResult.isSuccess()) {
            return null;
        }
        try {
            return Uploader.upload(uploadTokenResult.getData()
                            .getPolicy(),
                    uploadTokenResult.getData().getSignature(), path, filePath);
        } catch (UpYunException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the request synchronously and returns its result. UploadTask calls it from its
     * background thread.
     */
    public BaseResult requestUploadPhoto(final String photoUrl, final String shotUrl) {
        return UserSystemAPI.uploadAlbumPhoto(mAccessToken, photoUrl, shotUrl).execute();
    }

    private final class UploadTask extends AsyncTask<List<String>, Integer, Void> {

        @Override
        protected Void doInBackground(List<String>... params) {
            // The fields are reset at the start of each run, so onPostExecute reports only this
            // batch.
            mTargetPaths = new ArrayList<String>();
            final List<String> paths = params[0];
            uploadNum = paths.size();
            successCount = 0;
            invalidCount = 0;

            //获取凭证信息
            UploadTokenResult uploadTokenResult = UserSystemAPI.getUploadToken(mAccessToken).execute();
            if (uploadTokenResult == null || !uploadTokenResult.isSuccess()) {
                return null;
            }
            for (String path : paths) {
                // A photo that cannot be compressed, uploaded or registered is skipped. It still
                // counts toward uploadNum, which makes the outcome partial or failed.
                String targetPath = compressPhoto(path);
                if (null != targetPath) {
                    mTargetPaths.add(targetPath);
                    String url = upload(targetPath, "img-album", uploadTokenResult);
                    if (null == url) {
                        continue;
                    }
                    // Registers the uploaded URL with the album, passing the URL's file name as
                    // the second argument.
                    BaseResult userInfoResult = requestUploadPhoto(url,
                            FileUtils.getFileName(url));
                    if (null == userInfoResult) {
                        continue;
                    }
                    if (userInfoResult.isSuccess()) {
                        successCount++;
                    } else {
                        // Failures with code 30431 are counted apart so that onPostExecute can
                        // show a different message for them.
                        if (30431 == userInfoResult.getCode()) {
                            invalidCount++;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            PromptUtils.dismissProgressDialog();
            // With 3 paths: 0 successes shows a failure toast without reloading. 3 successes shows
            // the success toast and reloads. 2 successes shows the partial toast and reloads from
            // page 1.
            if (successCount == 0) {
                PromptUtils.showToast(invalidCount > 0 ? "图片涉及敏感信息，上传失败" : "上传照片失败！");
            } else if (successCount == uploadNum) {
                PromptUtils.showToast("上传照片成功！");
                requestPhotos(true);
            } else {
                PromptUtils.showToast(invalidCount > 0 ? "图片涉及敏感信息，部分上传失败" : "部分照片上传失败！");
                requestPhotos(true);
            }
        }
    }

    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // One extra cell is added for the add tile, so 3 photos give a count of 4.
            return (mPhotoListResult != null ? 1 + mPhotoListResult.getDataList().size()
                    : 1);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Every call inflates a new view; convertView is never reused.
            if (position == 0) {
                view = View.inflate(getContext(), R.layout.album_add_item, null);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The source dialog is shown while permissions are requested, and neither
                        // step waits for the other.
                        showOptionDialog();
                        requestPicPermissions();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                // Shifted by one because cell 0 is the add tile, so cell 1 shows photo 0.
                final int photoIndex = position - 1;

                view = View.inflate(getContext(), R.layout.album_photo_item,
                        null);
                final StarPhotoListResult.Data data = mPhotoListResult
                        .getDataList().get(photoIndex);
                ImageView imgView = (ImageView) view;
                ImageUtils.loadUrlWithMaxSize(imgView,
                        data.getThumbnail(), R.drawable.img_default_star_bg);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(),
                                    StarGalleryActivity.class);
                            intent.putExtra("page_index", photoIndex);
                            // Passes the whole loaded list and the tapped index so the gallery
                            // opens at that photo.
                            intent.putExtra("star_photo_list", mPhotoListResult);
                            intent.putExtra("star_id", mUserId);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press offers to delete the photo at the same list index.
                        showDeleteDialog(photoIndex);
                        return true;
                    }
                });
            }

            return view;
        }
    };

    private void requestDeletePhoto(final String token, final String photoName) {
        UserSystemAPI.deleteAlbumPhoto(token, photoName).execute(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                // Reloads from page 1. The reload's callback dismisses the progress dialog that
                // deletePhoto showed.
                requestPhotos(true);
                PromptUtils.showToast("删除照片成功!");
            }

            @Override
            public void onRequestFailure(BaseResult errorResult) {
                PromptUtils.showToast("删除照片失败，请重试!");
                // On failure no reload follows, so the progress dialog is dismissed here.
                PromptUtils.dismissProgressDialog();
            }
        });
    }

    private void deletePhoto(int position) {
        // An index beyond the current list shows the failure toast instead of a request. Otherwise
        // the photo is deleted on the server by its short URL.
        if (position < mPhotoListResult.getDataList().size()) {
            final StarPhotoListResult.Data photo = mPhotoListResult.getDataList().get(position);
            if (photo != null) {
                PromptUtils.showProgressDialog(getContext(), R.string.posting_data);
                requestDeletePhoto(mAccessToken, photo.getShortUrl());
            }
        } else {
            PromptUtils.showToast("删除照片失败，请重试!");
        }
    }

    private void showDeleteDialog(final int position) {
        final TextListDialog dialog = new TextListDialog(getContext(),
                new OnValueSelectListener() {
                    @Override
                    public void onValueSelected(final Dialog dialog, final PopupWindow popupWindow,
                                                final int which, final String value, final String text, final long id, final Object extra) {
                        // The dialog holds a single item, so index 0 is the only choice, and
                        // choosing it deletes the photo.
                        if (which == 0) {
                            deletePhoto(position);
                        }
                    }
                });

        dialog.setTitleVisibility(View.GONE);

        dialog.getListControler().setTextColor4(getResources().getColor(
                com.xiaoneng.xnchatui.R.color.standard_txt_thin_gray));

        dialog.getListControler().setTexts(new String[]{"删除"});
        dialog.show();
    }
}
