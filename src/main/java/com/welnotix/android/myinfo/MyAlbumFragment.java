/*
 * Shows the logged-in user's album as a grid whose first cell is an "add" tile, followed by photos
 * fetched 30 per page into mPhotoListResult, which both the adapter and the paging arithmetic
 * read. New photos come from the camera, through a MediaStore row whose Uri survives recreation,
 * or from ImageSelectorActivity. After a confirmation dialog they go to UploadTask, which gets one
 * upload token, then compresses, uploads and registers each file with the server. UploadTask
 * writes shared counters that onPostExecute reads to choose a toast. A long press deletes a photo
 * by short URL, and every successful change ends with a refresh from page 1.
 */
package com.welnotix.android.myinfo;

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

public class MyAlbumFragment extends BaseFragment {
    private static final String TAG = MyAlbumFragment.class
            .getSimpleName();
    /**
     * Request codes that tell the selector's result apart from the camera's in onActivityResult.
     */
    private final static int CHOOSE_PHOTO = 732;
    public static final int TAKE_PHOTO = 201;
    /**
     * Accumulated list shown by the grid; a refresh replaces it, loading more merges into it, and
     * getPage derives the next page from its page and size.
     */
    private StarPhotoListResult mPhotoListResult;
    private String mAccessToken;
    private GridView mGridView;
    private Uri mImageCaptureUri;
    private TextView footerView;
    /**
     * When true, loadMorePhoto does nothing; set true before the first response so no extra page
     * is requested until the server reports the real state.
     */
    private boolean mIsAllLoaded;
    private long mUserId;
    /**
     * The three counters are reset and written by UploadTask on its background thread and read
     * only in onPostExecute after it finishes.
     */
    private int uploadNum;
    private int successCount;
    private int invalidCount;
    /**
     * Paths of the compressed copies made by the current UploadTask run, rebuilt at the start of
     * each run.
     */
    private List<String> mTargetPaths;
    private ArrayList<String> mResults = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera activity can outlive this fragment, so the capture Uri is restored here to
        // let onActivityResult find the MediaStore row again.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_capture_uri", mImageCaptureUri);
    }

    /**
     * Inserts an empty MediaStore row first so the camera has a content Uri to write into. On any
     * exception the row is removed and a toast tells the user that no camera opened.
     */
    private void takePhoto() {
        // Cleared first so that, if insert throws, the catch block sees null and has no row to
        // delete.
        mImageCaptureUri = null;
        try {
            ContentValues cv = new ContentValues(3);
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, "");
            cv.put(MediaStore.Images.Media.DESCRIPTION, "");
            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mImageCaptureUri = getContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            if (mImageCaptureUri != null) {
                getContext().getContentResolver().delete(mImageCaptureUri, null, null);
                mImageCaptureUri = null;
            }
            PromptUtils.showToast("无法启动相机！");
        }
    }

    /**
     * A null Uri is ignored. This happens when no capture Uri was recorded.
     */
    private void processPhoto(Uri imageUri) {
        if (imageUri == null) {
            return;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        // Resolves the content Uri to a file path through the DATA column; moveToFirst assumes the
        // inserted row is still there.
        Cursor cursor = getActivity().managedQuery(imageUri, projection, null, null, null);
        cursor.moveToFirst();
        String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        Log.d(TAG, "take photo path: " + photoPath);
        List<String> paths = new ArrayList<>();
        paths.add(photoPath);
        // Shown only if no dialog is up yet, and as non-cancellable, so the user waits for
        // onPostExecute to dismiss it.
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(getContext(), R.string.posting_data, false);
        }
        // A single-element list lets the camera photo go through the same UploadTask as a batch
        // from the selector.
        new UploadTask().execute(paths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_album, null);
        // When not logged in, the inflated view is returned without an adapter or a request.
        if (UserUtils.isLoggedIn()) {
            view.setVisibility(View.VISIBLE);
            mAccessToken = UserUtils.getTokenKey();
            mUserId = UserUtils.getUserId();
            mIsAllLoaded = true;
            footerView = (TextView) view.findViewById(R.id.foot_view_hint);
            mGridView = (GridView) view.findViewById(R.id.photo_album_gridview);
            mGridView.setAdapter(mGridAdapter);
            // An empty result gives getCount and getPage an object to read before the first
            // response arrives.
            mPhotoListResult = new StarPhotoListResult();
            mGridAdapter.notifyDataSetChanged();
            requestPhotos(true);
        }
        return view;
    }

    private int getPage() {
        // Example: after page 2 was stored with size 30, total is 60 and the result is 60 / 30 + 1
        // = 3. Each success stamps size 30, so this is the stored page plus one.
        int page = 1;
        if (mPhotoListResult != null) {
            int total = mPhotoListResult.getPage() * mPhotoListResult.getSize();
            page = total / 30 + 1;
        }
        return page;
    }

    private void requestPhotos(boolean isRefresh) {

        // The context check keeps the dialog from being shown when the fragment is detached.
        if (!PromptUtils.isProgressDialogShowing() && getContext() != null) {
            PromptUtils.showProgressDialog(getContext(), R.string.posting_data);
        }

        // Final so the callback can stamp the same page on the result it receives.
        final int page;
        if (isRefresh) {
            page = 1;
        } else {
            page = getPage();
        }
        // The page size 30 here must match the divisor in getPage and the size set in
        // onRequestSuccess.
        PublicAPI.getStarPhotos(mUserId, page, 30).execute(UserUtils.getTokenKey(), new RequestCallback<StarPhotoListResult>() {
            @Override
            public void onRequestSuccess(StarPhotoListResult starPhotoListResult) {
                PromptUtils.dismissProgressDialog();
                // Stamping page and size on the response is what lets getPage compute the
                // following page.
                starPhotoListResult.setPage(page);
                starPhotoListResult.setSize(30);
                mIsAllLoaded = starPhotoListResult.isAllDataLoaded();
                // A refresh replaces the list outright. Loading more hands the old and new results
                // to ResultUtils.merge.
                mPhotoListResult = (!isRefresh ? ResultUtils.merge(
                        mPhotoListResult, starPhotoListResult)
                        : starPhotoListResult);
                mGridAdapter.notifyDataSetChanged();
                if (footerView != null) {
                    // The footer hint appears only once the server reports that all data has been
                    // loaded.
                    footerView.setVisibility(mIsAllLoaded ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onRequestFailure(StarPhotoListResult starPhotoListResult) {
                // A failure keeps the existing list and only dismisses the dialog and redraws.
                PromptUtils.dismissProgressDialog();
                mGridAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadMorePhoto() {
        // A request is made only while more data remains.
        if (!mIsAllLoaded) {
            requestPhotos(false);
        }
    }

    private BaseAdapter mGridAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra cell for the add tile at position 0, so photo i sits at position i + 1.
            return mPhotoListResult != null ? 1 + mPhotoListResult.getDataList().size() : 1;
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
            View view;
            if (position == 0) {
                // convertView is never reused; each call inflates a fresh item.
                view = View.inflate(getContext(), R.layout.album_add_item, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Tapping the add tile only requests the picture permissions; this adapter
                        // opens no picker itself.
                        requestPicPermissions();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else {
                // Shifts by one to skip the add tile, so position 1 maps to index 0 of the data
                // list.
                final int photoIndex = position - 1;
                view = View.inflate(getContext(), R.layout.album_photo_item, null);
                StarPhotoListResult.Data data = mPhotoListResult.getDataList().get(photoIndex);
                // The photo item's root view is cast to ImageView, so album_photo_item must have
                // an ImageView as its root.
                ImageUtils.loadUrlWithMaxSize((ImageView) view, data.getThumbnail(), R.drawable.img_default_star_bg);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        try {
                            Intent topicIntent = new Intent(getActivity(), StarGalleryActivity.class);
                            topicIntent.putExtra("page_index", photoIndex);
                            // The whole list is passed as an extra along with the tapped index, so
                            // the gallery can open at that photo.
                            topicIntent.putExtra("star_photo_list", mPhotoListResult);
                            topicIntent.putExtra("star_id", mUserId);
                            startActivity(topicIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so the click listener does not
                        // also open the gallery.
                        showDeleteDialog(photoIndex);
                        return true;
                    }
                });
            }
            return view;
        }
    };

    private void showDeleteDialog(final int position) {
        TextListDialog<Object> dialog = new TextListDialog<>(getContext(), new OnValueSelectListener<Object>() {
            @Override
            public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int which, String key, String value, long id, Object object) {
                // The dialog has a single delete entry, so only index 0 triggers deletion.
                if (which == 0) {
                    deletePhoto(position);
                }
            }
        });
        dialog.setTitleVisibility(View.GONE);
        dialog.getListControler().setTextColor4(getResources().getColor(com.xiaoneng.xnchatui.R.color.standard_txt_thin_gray));
        dialog.getListControler().setTexts(new String[]{"删除"});
        dialog.show();
    }

    private void deletePhoto(int position) {
        // Bounds check because the list may have been replaced by a refresh between the long press
        // and the choice; an out-of-range index shows the failure toast.
        if (position < mPhotoListResult.getDataList().size()) {
            StarPhotoListResult.Data data = mPhotoListResult.getDataList().get(position);
            if (data != null) {
                PromptUtils.showProgressDialog(getContext(), R.string.posting_data);
                // The server identifies the photo to delete by its short URL, not by its list
                // position.
                requestDeletePhoto(mAccessToken, data.getShortUrl());
            }
        } else {
            PromptUtils.showToast("删除照片失败，请重试!");
        }
    }

    private void requestDeletePhoto(String token, String shortUrl) {
        UserSystemAPI.deleteAlbumPhoto(token, shortUrl).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // On success, the refresh's callback calls PromptUtils.dismissProgressDialog(). On failure, it is
                // called here instead.
                requestPhotos(true);
                // The success toast appears at once, before the refresh has returned.
                PromptUtils.showToast("删除照片成功!");
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast("删除照片失败，请重试!");
                PromptUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int req_code, int result_code, Intent data) {
        // Cancelled or failed results are ignored for both request codes; a cancelled camera
        // only removes the empty row inserted for it.
        if (result_code != Activity.RESULT_OK) {
            if (req_code == TAKE_PHOTO && mImageCaptureUri != null) {
                getContext().getContentResolver().delete(mImageCaptureUri, null, null);
                mImageCaptureUri = null;
            }
            return;
        }

        switch (req_code) {
            case TAKE_PHOTO:
                // The upload starts only from the positive button; mImageCaptureUri is read when
                // the button is clicked, not when the result arrives.
                StandardPromptDialog d = new StandardPromptDialog(getContext(),
                        new StandardPromptDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick() {
                                processPhoto(mImageCaptureUri);
                            }
                        });
                d.setBuyingPromptText("确定要上传该照片吗？");
                d.setSureButtonText("上传");
                d.show();
                break;
            case CHOOSE_PHOTO:
                StandardPromptDialog dialog = new StandardPromptDialog(getContext(),
                        new StandardPromptDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick() {
                                // The selector's list replaces mResults; a null or empty list
                                // leaves nothing to upload and no progress dialog is shown.
                                mResults = data.getStringArrayListExtra("selector_results");
                                if (mResults != null && !mResults.isEmpty()) {
                                    if (!PromptUtils.isProgressDialogShowing()) {
                                        PromptUtils.showProgressDialog(getContext(), R.string.posting_data, false);
                                    }
                                    new UploadTask().execute(mResults);
                                }
                            }
                        });
                dialog.setBuyingPromptText("确定要上传这些照片吗？");
                dialog.setSureButtonText("上传");
                dialog.show();
                break;
            default:
                break;
        }

        // Reached only for OK results, because cancelled ones return early above.
        super.onActivityResult(req_code, result_code, data);
    }

    /**
     * A non-static inner class, so it writes the fragment's counters and mTargetPaths directly
     * from the background thread.
     */
    private final class UploadTask extends AsyncTask<List<String>, Integer, Void> {

        @Override
        protected Void doInBackground(List<String>... args) {

            mTargetPaths = new ArrayList<>();
            List<String> paths = args[0];
            // uploadNum counts every path given, including ones that later fail compression or
            // upload, so those lower the chance of the all-success branch.
            uploadNum = paths.size();
            successCount = 0;
            invalidCount = 0;
            // One synchronous token request on the background thread serves every file in the
            // batch.
            UploadTokenResult tokenResult = UserSystemAPI.getUploadToken(mAccessToken).execute();

            // With no usable token, nothing is uploaded and successCount stays 0, so onPostExecute
            // shows the failure toast.
            if (null == tokenResult || !tokenResult.isSuccess()) {
                return null;
            }

            for (String path : paths) {
                String targetPath = compressPhoto(path);
                // A file that cannot be compressed is skipped without being counted as a success.
                if (targetPath == null) {
                    continue;
                }
                mTargetPaths.add(targetPath);

                // A null URL from upload means that file is neither registered nor counted.
                String photoUrl = upload(targetPath, "img-album", tokenResult);
                if (photoUrl != null) {
                    String fileName = FileUtils.getFileName(photoUrl);
                    BaseResult result = requestUploadPhoto(photoUrl, fileName);
                    // A null server reply is skipped the same way as a failed upload.
                    if (result == null) {
                        continue;
                    }
                    if (result.isSuccess()) {
                        successCount++;
                    } else {
                        // Only failures with code 30431 raise invalidCount, which chooses a
                        // different toast text in onPostExecute.
                        if (30431 == result.getCode()) {
                            invalidCount++;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PromptUtils.dismissProgressDialog();
            // Three outcomes: no success gives a failure toast with no refresh, all succeeding
            // gives the success toast, and anything between gives a partial toast; the last two
            // both refresh. Example: 3 paths with 2 successes take the partial branch.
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

    private String compressPhoto(String source) {
        // The target file is created before compressing; with no target file the photo is skipped.
        String target = getTargetFilePath(source);
        if (StringUtils.isEmpty(target)) {
            return null;
        }
        // The return value of BitmapUtils.compressImage is used as the path to upload, so a null
        // from it also skips the photo.
        String ret = BitmapUtils.compressImage(source, target, 640.0f);
        return ret;
    }

    private String getTargetFilePath(String source) {
        if (StringUtils.isEmpty(source)) {
            return null;
        }

        // The millisecond timestamp keeps repeated uploads of the same source file from sharing
        // one cache name.
        String targetFileName = ShowConfig.getImageCacheDir() + File.separator + BitmapUtils.getFileName(source) + "_" + System.currentTimeMillis() + ".jpg";

        File file = new File(targetFileName);
        if (file.exists()) {
            return targetFileName;
        } else {
            // An empty file is created up front; an IOException or a false from createNewFile
            // makes the method return null.
            boolean created = false;
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (created) {
                return targetFileName;
            } else {
                return null;
            }
        }
    }

    private String upload(String path, String logtag, UploadTokenResult tokenResult) {
        // Only paths accepted by FileUtils.isNonEmptyFile are uploaded. Otherwise null is returned, as on an
        // UpYunException.
        if (!FileUtils.isNonEmptyFile(path)) {
            return null;
        }
        String result = null;
        // The token is checked again here, so a null or failed token returns null without an
        // upload attempt.
        if (null != tokenResult && tokenResult.isSuccess()) {
            try {
                // The policy and signature from the upload token authorise the upload, and logtag
                // is passed on as given.
                result = Uploader.upload(tokenResult.getData().getPolicy(),
                        tokenResult.getData().getSignature(), logtag, path);
            } catch (UpYunException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs the request synchronously, so it is called from UploadTask's background thread; a null
     * return is skipped there.
     */
    public BaseResult requestUploadPhoto(String photoUrl, String fileName) {
        // The file name sent with the record is derived from the uploaded URL through FileUtils.getFileName.
        return UserSystemAPI.uploadAlbumPhoto(mAccessToken, photoUrl, fileName).execute();
    }

    private void requestPicPermissions() {
        // Request code 2 is passed to PermissionUtils; the permission result is not handled in
        // this class.
        PermissionUtils.requestPermissions(getContext(), PermissionUtils.PIC_PERMISSIONS, 2);
    }

    public void showOptionDialog() {
        TextListDialog<Object> dialog = new TextListDialog<>(getContext(), new OnValueSelectListener<Object>() {
            @Override
            public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String key, String value, long id, Object object) {
                // The first entry of array_crop_portrait_source must be the camera choice, because
                // index 0 opens the camera and any other index opens the selector.
                if (position == 0) {
                    takePhoto();
                } else {
                    Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                    // The selector allows up to 9 images, hides its own camera and starts with no
                    // preselection; its results come back under CHOOSE_PHOTO.
                    intent.putExtra("selector_max_image_number", 9);
                    intent.putExtra("selector_min_image_size", 50000);
                    intent.putExtra("selector_show_camera", false);
                    intent.putStringArrayListExtra("selector_initial_selected_list", null);
                    startActivityForResult(intent, CHOOSE_PHOTO);
                }
            }
        });

        dialog.setTitleRes(R.string.choose_pic);
        dialog.getListControler().setTextColor4(getContext().getResources().getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray));
        dialog.getListControler().setTexts(getContext().getResources().getStringArray(R.array.array_crop_portrait_source));
        dialog.show();
    }
}
