/*
 * Lets the user pick one photo or one video from the gallery, preview it, mark it private and send
 * it to UploadMoodViewModel for upload. The upload type comes from the arguments set by
 * newInstance and decides which picker opens and which labels are shown. Picking does not start
 * directly: tapping the media area asks the host activity to request permission, and a true
 * "REQUEST_PERMISSION" event on LiveEventBus then opens the picker. The chosen path is kept in
 * selectMediaPath, which the confirm button checks and the delete icon clears. Upload progress and
 * outcome come back through the view model's uploadResult.
 */
package com.elvedor.android.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.welnotix.android.GlideApp
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.widget.common.RoundImageView
import com.elvedor.android.activity.UploadMoodActivityListener
import com.elvedor.android.activity.VideoDetailActivity
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.model.UploadMoodViewModel
import com.elvedor.android.utils.GlideEngine
import com.zallevan.android.R

/**
 * 描述：上传照片或视频Fragment<br></br>
 */
class PPUploadMoodDefaultFragment : LocalFragment() {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so every call goes through ?.
     * and does nothing after detach.
     */
    private var activityListener: UploadMoodActivityListener? = null
    /**
     * The ViewModelProvider is given this fragment, so the view model is scoped to the fragment
     * and not shared with the host activity.
     */
    private val viewModel: UploadMoodViewModel by lazy {
        ViewModelProvider(this).get(UploadMoodViewModel::class.java)
    }

    /**
     * Local path of the picked media, with empty meaning nothing is picked yet. The media area
     * only starts a pick while it is empty, and confirm refuses to upload while it is empty.
     */
    private var selectMediaPath = ""
    /**
     * Falls back to "upload_photo" when the argument is missing. A value other than "upload_photo"
     * or "upload_video" matches no branch below, so no picker opens and the layout's own labels
     * stay.
     */
    private val uploadType by lazy {
        arguments?.getString(UPLOAD_TYPE, "upload_photo") ?: "upload_photo"
    }

    override fun getLayoutId() = R.layout.fragment_upload_mood_default
    override fun onInitLazyData() {
    }

    /**
     * Only the permission event observer in setupObserver calls this.
     */
    private fun selectMedia() {
        if (uploadType == "upload_photo") {
            selectPhotoFromGally()
        } else if (uploadType == "upload_video") {
            selectVideo()
        }
    }

    /**
     * Opens an image-only gallery capped at one pick. Compression is on, but images under 100 KB
     * are left uncompressed. The result arrives in the callback below.
     */
    private fun selectPhotoFromGally() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.getInstance())
            .theme(com.luck.picture.lib.R.style.picture_WeChat_style)
            .isWeChatStyle(true)// 是否使用微信图片选择风格
            .isUseCustomCamera(false)// 是否使用自定义相机
            .isPageStrategy(true)// 是否开启分页策略
            .setRecyclerAnimationMode(1)// RecyclerView动画效果
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
            .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 横屏 还是 竖屏
            .isOriginalImageControl(false)// 是否显示原图控制按钮
            .selectionMode(2)// 多选 or 单选
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isPreviewImage(true)// 是否可预览图片
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(false)// 是否裁剪
            .isCompress(true)// 是否压缩
            .hideBottomControls(false)// 是否隐藏uCrop工具栏
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false)// 自由裁剪模式
            .showCropFrame(false)// 是否显示裁剪边框
            .showCropGrid(false)// 是否显示裁剪网格
            .minimumCompressSize(100)// 小于多少kb的图片不压缩
            .isOpenClickSound(false)// 拍照是否开启声音
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Only the first item is used. A null or empty list, or a null realPath, leaves
                // the current selection and layout unchanged.
                override fun onResult(result: List<LocalMedia>?) {
                    result ?: return
                    if (result.isNotEmpty()) {
                        val localMedia = result[0]
                        val path = localMedia.realPath
                        if (path != null) {
                            // The layout is switched before the load so that img_cover is visible
                            // when Glide fills it.
                            switchImageState(true)
                            GlideApp.with(this@PPUploadMoodDefaultFragment)
                                .load(path)
                                .placeholder(R.drawable.bg_photo_empty)
                                .centerCrop()
                                .into(requireView().findViewById<RoundImageView>(R.id.img_cover))
                            // This stored path is what confirm will upload and what the play
                            // button passes on.
                            selectMediaPath = path
                        }
                    }
                }

                // Cancelling keeps whatever was selected before.
                override fun onCancel() {}
            })
    }

    /**
     * Video-only counterpart of selectPhotoFromGally, also capped at one pick and limited by
     * videoMaxSecond(60). No compression option is set here.
     */
    private fun selectVideo() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(GlideEngine.getInstance())
            .theme(com.luck.picture.lib.R.style.picture_WeChat_style)
            .isWeChatStyle(true)// 是否使用微信图片选择风格
            .isUseCustomCamera(false)// 是否使用自定义相机
            .isPageStrategy(true)// 是否开启分页策略
            .setRecyclerAnimationMode(1)// RecyclerView动画效果
            .maxSelectNum(1)
            .minSelectNum(1)
            .isAndroidQTransform(true)
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 横屏 还是 竖屏
            .isOriginalImageControl(false)// 是否显示原图控制按钮
            .selectionMode(1)// 多选 or 单选
            .isSingleDirectReturn(true)// 单选模式下是否直接返回
            .isPreviewImage(true)// 是否可预览图片
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .synOrAsy(true)
            .hideBottomControls(false)// 是否隐藏uCrop工具栏
            .isGif(false)// 是否显示gif图片
            .freeStyleCropEnabled(false)// 自由裁剪模式
            .showCropFrame(true)// 是否显示裁剪边框
            .showCropGrid(true)// 是否显示裁剪网格
            .isOpenClickSound(false)// 拍照是否开启声音
            .videoMaxSecond(60)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    result ?: return
                    if (result.isNotEmpty()) {
                        val localMedia = result[0]
                        val path = localMedia.realPath
                        if (path != null) {
                            // isVideo = true also shows image_play_video, whose click opens
                            // VideoDetailActivity with this path.
                            switchImageState(showImage = true, isVideo = true)
                            GlideApp.with(this@PPUploadMoodDefaultFragment)
                                .load(path)
                                .placeholder(R.drawable.bg_photo_empty)
                                .centerCrop()
                                .into(requireView().findViewById<RoundImageView>(R.id.img_cover))
                            selectMediaPath = path
                        }
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop delivering once the fragment's
     * view is destroyed.
     */
    private fun setupObserver() {
        // The picker opens only on a true value; a false event is ignored.
        LiveEventBus.get("REQUEST_PERMISSION", Boolean::class.java)
            .observe(viewLifecycleOwner, Observer { b ->
                if (b) {
                    selectMedia()
                }
            })
        // pair.first is a status code. -1 and 1 are handled the same way: close the dialog, toast
        // pair.second and finish the host. 0 shows a progress dialog, and any other code is
        // ignored.
        viewModel.uploadResult.observe(viewLifecycleOwner, Observer { pair ->
            when (pair.first) {
                -1 -> {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(pair.second)
                    activityListener?.finishActivity()
                }
                0 -> {
                    // This check stops a second dialog from stacking when 0 is posted more than
                    // once.
                    if (!PromptUtils.isProgressDialogShowing()) {
                        PromptUtils.showProgressDialog(context, "正在上传...", false)
                    }
                }
                1 -> {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(pair.second)
                    activityListener?.finishActivity()
                }
            }
        })
    }

    /**
     * Every lookup uses requireView, so this must run only after the view exists; onInitFastData
     * calls it.
     */
    private fun setupView() {
        // The private-option wording and the per-unlock amount differ by type: 400 for video, 160
        // for photo.
        if (uploadType == "upload_video") {
            requireView().findViewById<TextView>(R.id.text_private_desc).text =
                "是否设为私密视频"
            requireView().findViewById<TextView>(R.id.text_private_desc_one).text =
                "用户需付费解锁，每次可获得400维C"
        } else if (uploadType == "upload_photo") {
            requireView().findViewById<TextView>(R.id.text_private_desc).text =
                "是否设为私密照片"
            requireView().findViewById<TextView>(R.id.text_private_desc_one).text =
                "用户需付费解锁，每次可获得160维C"
        }
        if (uploadType == "upload_photo") {
            requireView().findViewById<TextView>(R.id.tev_confirm).text = "上传照片"
        } else if (uploadType == "upload_video") {
            requireView().findViewById<TextView>(R.id.tev_confirm).text = "上传视频"
        }
        //选择照片视频
        requireView().findViewById<FrameLayout>(R.id.fl_media).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View){
                // Once media is chosen, tapping the area does nothing; the user must delete it
                // first to pick again.
                if (TextUtils.isEmpty(selectMediaPath)) {
                    activityListener?.requestPermission()
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.video_delete).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View){
                // setImageResource(0) clears the cover drawable before the empty state is
                // restored.
                requireView().findViewById<RoundImageView>(R.id.img_cover).setImageResource(0)
                selectMediaPath = ""
                switchImageState(false)
            }
        })
        // The private flag is kept only as the selected state of image_private_select. Confirm
        // reads it back at the moment of the tap.
        requireView().findViewById<RelativeLayout>(R.id.ll_private_desc).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View){
                val isPrivate =
                    requireView().findViewById<ImageView>(R.id.image_private_select).isSelected
                requireView().findViewById<ImageView>(R.id.image_private_select)
                    .isSelected = !isPrivate
            }
        })
        requireView().findViewById<TextView>(R.id.tev_confirm).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View){
                if (TextUtils.isEmpty(selectMediaPath)) {
                    // The warning depends on the type; an unknown type shows no toast.
                    if (uploadType == "upload_photo") PromptUtils.showToast("请先选择照片上传") else if (uploadType == "upload_video") PromptUtils.showToast(
                        "请先选择视频上传"
                    )
                } else {
                    val isPrivate =
                        requireView().findViewById<ImageView>(R.id.image_private_select).isSelected
                    viewModel.uploadMedia(uploadType, selectMediaPath, isPrivate)
                }
            }
        })
        // This button is only visible for a picked video (see switchImageState).
        requireView().findViewById<ImageView>(R.id.image_play_video).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View){
                val intent = Intent(context, VideoDetailActivity::class.java)
                // Position 0 points into a one-element list holding only the selected path.
                intent.putExtra(
                    "EXTRA_VIDEO_POSITION",
                    0
                )
                intent.putStringArrayListExtra(
                    "EXTRA_VIDEO_DATA",
                    arrayListOf(selectMediaPath)
                )
                startActivity(intent)
            }
        })
    }

    /**
     * showImage = true shows the cover and delete icon and hides the add icon, with play shown
     * only when isVideo is true. false restores the empty state. isVideo defaults to false, so
     * photo picks and deletion hide play.
     */
    private fun switchImageState(showImage: Boolean, isVideo: Boolean = false) {
        if (showImage) {
            requireView().findViewById<RoundImageView>(R.id.img_cover).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_add_video).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.video_delete).visibility =
                View.VISIBLE
            if (isVideo) {
                requireView().findViewById<ImageView>(R.id.image_play_video).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.image_play_video).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<RoundImageView>(R.id.img_cover).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.img_add_video).visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.video_delete).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.image_play_video).visibility =
                View.GONE
        }
    }

    /**
     * Click handlers are wired before the observers start.
     */
    override fun onInitFastData() {
        setupView()
        setupObserver()
    }

    /**
     * Fails fast with IllegalArgumentException when the host does not implement
     * UploadMoodActivityListener, since permission requests and finishing go through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UploadMoodActivityListener) {
            activityListener = context
        } else {
            throw IllegalArgumentException("Activity 未继承 UploadMoodActivityListener接口")
        }
    }

    override fun onDetach() {
        super.onDetach()
        activityListener = null
    }

    companion object{
        private const val UPLOAD_TYPE = "upload_type_fragment"

        @JvmStatic
        fun newInstance(uploadType: String): PPUploadMoodDefaultFragment {
            val fragment = PPUploadMoodDefaultFragment()
            val bundle = Bundle()
            // The key is private, so newInstance is the only way to set the type, which uploadType
            // reads lazily.
            bundle.putString(UPLOAD_TYPE, uploadType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
