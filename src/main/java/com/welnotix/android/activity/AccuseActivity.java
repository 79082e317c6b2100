/*
 * Report screen where the user picks a report type from a spinner, writes a description and
 * attaches screenshots through TakePhotoAttacher into an UploadPhotoGridView. Every change to the
 * spinner, text or photo set re-runs updateAccuseButtonStyle, which only recolors the button. A
 * click validates the input and shows a progress dialog. It then either uploads the photos in
 * UploadTask, which passes the resulting URLs to accuseStart, or reuses URLs already cached in
 * mUploadUrlList from an earlier upload. The grid adapter's observer clears that cache whenever
 * the photos change. A successful report deletes the local photo files and closes the screen.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.support.upyun.SyncUploadUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.TakePhotoAttacher;
import com.welnotix.android.widget.UploadPhotoGridView;
import com.noober.background.drawable.DrawableCreator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 明星举报页面
 */
@EnableDragToClose
public class AccuseActivity extends ActionBarActivity implements View.OnClickListener, TakePhotoAttacher.OnEventListener {

    /**
     * 明星id
     **/
    public static final String INTENT_STAR_ID = "star_id";

    /**
     * 明星名字
     **/
    public static final String INTENT_STAR_NAME = "star_nick_name";

    /**
     * Upper bound on the description length, also handed to InputMethodUtils.limitTextLength to
     * cap typing.
     */
    private static final int MAX_ACCUSE_TXT_LEN = 100;
    /**
     * A description whose length equals this value keeps the submit button grey in
     * updateAccuseButtonStyle.
     */
    private static final int MIN_ACCUSE_TXT_LEN = 0;
    private static final String TAG = "AccuseActivity";

    /**
     * Receives the activity-result, permission-result and resume callbacks forwarded from this
     * activity, and reports picked photos back through onSuccess.
     */
    private TakePhotoAttacher mTakePhotoAttacher;

    private TextView mAccuseButton;
    private Spinner mAccuseTypeSpinner;
    private EditText mAccuseDescEdit;
    private UploadPhotoGridView mUploadPhotoGridView;
    private ArrayAdapter<String> mAccuseTypeAdapter;
    private DataSetObserver mDataSetObserver;

    /**
     * Stays -1 when the starting intent has no star id extra.
     */
    private long mStarId;
    /**
     * A null or empty name gives the plain title and drops the last report type from the spinner.
     */
    String starName;

    /**
     * URLs of the last successful photo upload. When non-empty, onClick submits with them directly
     * instead of uploading again, so a failed report request can be retried without re-uploading.
     */
    private List<String> mUploadUrlList = new ArrayList<String>();

    /**
     * 发起举报
     *
     * @param token      登录用户token
     * @param starId     举报的明星ID
     * @param accuseType 举报的类型
     * @param accuseDesc 举报的描述文字
     * @param urlList    举报的截图URL列表
     */
    private void accuseStart(String token, long starId, Enums.AccuseType accuseType, String accuseDesc, List<String> urlList) {
        // The request sends the type's getType3 value as a string, not the enum name or its
        // description.
        String beAccuse = accuseType.getType3() + "";
        PublicAPI.accuseUser(token, starId, beAccuse, accuseDesc, urlList).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                // A not-enough-money result gets its own toast; any other failure code shows the
                // generic failure toast. Both paths first dismiss the dialog opened in onClick.
                if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                    PromptUtils.showToast(R.string.money_not_enough);
                } else {
                    PromptUtils.showToast(R.string.request_accuse_failed);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(R.string.request_accuse_success);
                // 清空用户上次举报的上传图片信息
                mUploadUrlList.clear();
                List<String> uploadPhontoList = mUploadPhotoGridView.getPhotoPathList();
                for (String photoPath : uploadPhontoList) {
                    FileUtils.deleteFile(photoPath);
                }
                AccuseActivity.this.finish();//成功后关闭举报页面
            }
        });
    }

    /**
     * 获取所有举报类型字符串数组，没有明星名字时不包含最后一项
     *
     * @return 举报类型描述数组
     */
    private String[] getAccuseTypeArray() {
        // The spinner position is later used directly as an index into values(), so the list must
        // be a prefix of values() in declaration order. For example, with 5 types and no star
        // name, the first 4 are offered at positions 0 to 3.
        Enums.AccuseType accuseType[] = Enums.AccuseType.values();
        int len = 0;

        if (starName != null && !starName.isEmpty()) {
            len = accuseType.length;

        } else {
            len = accuseType.length - 1;
        }

        String[] accuseTypeDesc = new String[len];
        for (int i = 0; i < len; i++) {
            accuseTypeDesc[i] = accuseType[i].getDesc();
        }
        return accuseTypeDesc;
    }

    /**
     * 更新举报按钮样式
     */
    private void updateAccuseButtonStyle() {
        Editable editable = mAccuseDescEdit.getText();
        String content = editable.toString();
        int contentLength = content.length();

        boolean enable = false;

        {
            int position = mAccuseTypeSpinner.getSelectedItemPosition();
            // Green needs a selected type, a length from 1 to 99 and at least one photo. For
            // example, 100 characters keeps it grey, while onClick's range check accepts 100.
            if (position >= 0
                    && contentLength != MIN_ACCUSE_TXT_LEN
                    && contentLength < MAX_ACCUSE_TXT_LEN
                    && mUploadPhotoGridView.getPhotoPathList() != null
                    && !mUploadPhotoGridView.getPhotoPathList().isEmpty()) {
                enable = true;
            }
        }

        // Only the background changes here; the click listener stays active, and onClick does its
        // own validation.
        if (!enable) {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtils.dpToPx(22f))
                    .setSolidColor(Color.parseColor("#E0E0E0"))
                    .build();
            mAccuseButton.setBackground(drawable);
        } else {
            Drawable drawable = new DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtils.dpToPx(22f))
                    .setGradientColor(Color.parseColor("#FF5D7E"), Color.parseColor("#FF504D"))
                    .setGradientAngle(0)
                    .build();
            mAccuseButton.setBackground(drawable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the attacher can handle the camera or picker results it started.
        mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_accuse) {
            String accuseDesc = mAccuseDescEdit.getText().toString();//举报详情
            int accuseDescLength = accuseDesc.length();
            int typePosition = mAccuseTypeSpinner.getSelectedItemPosition();

            // Checks run in order: a report type must be selected, then the description must be
            // within range, then a token must exist. An empty token does nothing and shows no
            // message.
            if (typePosition < 0) {
                PromptUtils.showToast(R.string.no_accuse_type_hint);
            } else if (accuseDescLength < MIN_ACCUSE_TXT_LEN || accuseDescLength > MAX_ACCUSE_TXT_LEN) {
                PromptUtils.showToast(getString(R.string.accuse_desc_len_not_valid, MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN));
            } else {
                String token = UserUtils.getTokenKey();//用户token
                if (!StringUtils.isEmpty(token)) {
                    PromptUtils.showProgressDialog(this, R.string.posting_data);
                    // An empty cache means the photos have not been uploaded since they last
                    // changed. UploadTask then uploads them and calls accuseStart itself once it
                    // finishes.
                    if (mUploadUrlList.size() <= 0) {
                        new UploadTask(token, Enums.AccuseType.values()[typePosition], accuseDesc).execute(mUploadPhotoGridView.getPhotoPathList());
                    } else {
                        accuseStart(token, mStarId, Enums.AccuseType.values()[typePosition], accuseDesc, mUploadUrlList);
                    }
                }
            }
        }
        // Tracking runs for every click, including clicks that fail validation.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needFixStatueBar = true;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_accuse);

        // The intent extras are read before the title and spinner are set up, because both depend
        // on starName.
        this.mStarId = this.getIntent().getLongExtra(INTENT_STAR_ID, -1L);
        this.starName = this.getIntent().getStringExtra(INTENT_STAR_NAME);
        if (starName == null || starName.isEmpty()) {
            getActionBarController().setTitleTextValue("举报");
        } else {
            getActionBarController().setTitleTextValue(getString(R.string.accuse_star_title, starName));
        }

        mAccuseTypeSpinner = (Spinner) findViewById(R.id.spinner_accuse_type);

        String[] accuseTypeList = getAccuseTypeArray();
        mAccuseTypeAdapter = new ArrayAdapter<>(this, R.layout.handset_card_spinner_item, accuseTypeList);
        mAccuseTypeAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        mAccuseTypeSpinner.setAdapter(mAccuseTypeAdapter);
        // Both selection callbacks refresh the button so its color follows the current spinner
        // state.
        mAccuseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                updateAccuseButtonStyle();
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                updateAccuseButtonStyle();
            }
        });
        mAccuseDescEdit = (EditText) this.findViewById(R.id.et_accuse_desc);
        String accuseDescHint = getString(R.string.accuse_desc_hint, MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN);
        mAccuseDescEdit.setHint(accuseDescHint);
        String hint = getString(R.string.accuse_desc_too_len, MAX_ACCUSE_TXT_LEN);
        InputMethodUtils.limitTextLength(mAccuseDescEdit, MAX_ACCUSE_TXT_LEN, hint);
        mAccuseDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateAccuseButtonStyle();
            }
        });
        mAccuseButton = (TextView) this.findViewById(R.id.btn_accuse);
        mAccuseButton.setOnClickListener(this);
        mTakePhotoAttacher = new TakePhotoAttacher(this, this, TAG);

        mUploadPhotoGridView = (UploadPhotoGridView) this.findViewById(R.id.accuse_upload_grid_view);
        mUploadPhotoGridView.setTakePhotoAttacher(mTakePhotoAttacher);

        // Adding or removing a screenshot invalidates the cached URLs, so the next submit uploads
        // the current set.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // 截图变化后需重新上传
                mUploadUrlList.clear();
                updateAccuseButtonStyle();
            }
        };
        mUploadPhotoGridView.getAdapter().registerDataSetObserver(mDataSetObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer registered in onCreate is removed here so the adapter no longer calls back
        // into the destroyed activity.
        mUploadPhotoGridView.getAdapter().unregisterDataSetObserver(mDataSetObserver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mTakePhotoAttacher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTakePhotoAttacher.onResume();
    }

    @Override
    public void onSuccess(InputStream inputStream) {
        // The star id is passed along with each new photo, and the button is recolored because a
        // photo may now make the form complete.
        mUploadPhotoGridView.addPhoto(inputStream, mStarId);
        updateAccuseButtonStyle();
    }

    /**
     * 异步上传图片任务
     */
    private final class UploadTask extends AsyncTask<List<String>, Integer, List<String>> {
        /**
         * The token, type and description are kept so onPostExecute can send the report once the
         * uploads finish.
         */
        private String token;
        private Enums.AccuseType accuseType;
        private String desc;

        private UploadTask(String token, Enums.AccuseType accuseType, String desc) {
            this.token = token;
            this.accuseType = accuseType;
            this.desc = desc;
        }

        @Override
        protected List<String> doInBackground(List<String>... params) {
            List<String> urlList = new ArrayList<>();
            // params[0] is the grid's photo path list passed by onClick.
            List<String> files = params[0];// 图片文件列表

            int size = files.size();
            for (int i = 0; i < size; i++) {
                String file = files.get(i);
                // Files are uploaded one after another, and a null URL is skipped. For example, 3
                // photos with one failed upload give 2 URLs, and the report is sent with those 2.
                String url = SyncUploadUtils.uploadFile(token, file);
                if (url != null) {
                    urlList.add(url);
                }
            }
            return urlList;
        }

        @Override
        protected void onPostExecute(List<String> urlList) {
            // Only when no photo uploads at all is the dialog dismissed with a retry prompt.
            // Otherwise the URLs are cached so a later retry after a failed report reuses them.
            if (urlList.size() > 0) {
                mUploadUrlList = urlList;
                accuseStart(token, mStarId, accuseType, desc, urlList);
            } else {
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(R.string.retry_upload_pic);
            }
        }
    }
}
