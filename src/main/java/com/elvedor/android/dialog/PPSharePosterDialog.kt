/*
 * Shows a bottom-anchored dialog that pages through share posters and shares or saves the current
 * one as an image. Poster picture values come from a cached JSON string array, each wrapped in a
 * PPPosterFragment that the pager adapter hosts. Each share button first records its target in
 * type and then checks storage permission. If permission is missing, the request or settings
 * result callback later re-reads type and finishes the same action through starPlatformShare.
 * Saved images are handed to the media scanner through a delayed connection, and those pending
 * connections are released when the dialog is dismissed.
 */
package com.elvedor.android.dialog

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.Gravity

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.gson.reflect.TypeToken
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.elvedor.android.adapter.PPPosterAdapter
import com.elvedor.android.base.LocalDialogFragment
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.PPPosterInfo
import com.elvedor.android.fragment.PPPosterFragment
import com.elvedor.android.manager.PPShareManager
import com.elvedor.android.widget.ZoomOutPageTransformer
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_dialog_share_poster.*

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class PPSharePosterDialog : LocalDialogFragment() {

    /**
     * Evaluated once when the dialog object is constructed; the LOCATION action writes saved
     * posters into this DCIM Camera folder.
     */
    val PATH_APP_ROOT_IMAGE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + File.separator + "Camera"

    /**
     * Runs the delayed media scans; it is nulled in onDismiss, after which the safe call skips any
     * new posting.
     */
    private var mHandler: Handler? = Handler()
    /**
     * Tracks scanner connections whose scan has not finished yet, so onDismiss can disconnect
     * them.
     */
    private val mPendingScanners: MutableList<MediaScannerConnection> = ArrayList()
    val readPermission = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Lazy so that childFragmentManager is only read once the view is being set up, not at
     * construction.
     */
    val mAdapter by lazy { PPPosterAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) }
    val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Holds the last chosen share target, so the permission callbacks can resume the action the
     * user tapped.
     */
    var type = ""

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * result API requires.
     */
    val requestPermission = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        if (hasPermissions(requireContext(), readPermission)) {
            // With no posters loaded, currentItem 0 is not below a size of 0, so this branch shows
            // a failure toast instead of indexing an empty adapter.
            if (mRVPoster.currentItem >= mAdapter.fragments.size) {
                PromptUtils.showToast("生成分享图片失败")
                return@registerForActivityResult
            }
            starPlatformShare()
        } else {
            val writePermission = PermissionUtils.getPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE) //写权限name
            val readPermission = PermissionUtils.getPermissionName(Manifest.permission.READ_EXTERNAL_STORAGE) //读权限name
            val permissionList = "${writePermission}和${readPermission}"
            val needPermission = "我们需要${permissionList}权限才能进行${writePermission}和${readPermission}的开关"
            // If the system would show a rationale for both permissions, a toast is enough;
            // otherwise a dialog offers the app settings screen.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PromptUtils.showToast(needPermission)
            } else {
                againShowPermissionDialog(needPermission)
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.pp_dialog_share_poster
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun onInitFastData() {
        onInitRV()
    }

    private fun onInitRV() {
        onInitClick()
        mRVPoster.adapter = mAdapter
        mRVPoster.clipChildren = false
        mLLRootView.clipChildren = false
        // Lets neighbouring posters render beside the centred one, since clipping is disabled on
        // both the pager and the root.
        mRVPoster.setPageTransformer(true, ZoomOutPageTransformer())
        // A negative margin pulls side pages inward, e.g. a 1080 px wide screen gives -324 px, so
        // parts of adjacent posters stay visible.
        val centerPages = -(DisplayUtils.getScreenWidth() * 0.3).toInt()
        mRVPoster.pageMargin = centerPages
        // Keeps up to three pages on each side alive, so swiping back does not rebuild poster
        // fragments.
        mRVPoster.offscreenPageLimit = 3
        getFlintPoster()
    }

    private fun getFlintPoster() {
        // A null or empty value leaves the pager with no pages, which the share handlers catch
        // through their index check.
        val shareJson = Cache.getProperties().get("pp_share_poster")
        if (shareJson == null || shareJson.isEmpty()) {
            return
        }
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val posters = JSONUtils.fromJson<ArrayList<String>>(shareJson, type)
        for (item in posters) {
            val info = PPPosterInfo()
            info.pic = item
            val userInfo = UserUtils.getUserInfoResult()
            if (userInfo != null) {
                // The current user's picUrl, when present, becomes the poster avatar; otherwise
                // the avatar keeps its default.
                userInfo?.data?.picUrl?.let {
                    info.avatar = it
                }
            }
            val fragment = PPPosterFragment.newInstance(info)
            fragments.add(fragment)
        }
        // The adapter gets the whole accumulated list in one call rather than one fragment at a
        // time.
        mAdapter.replaceFragments(fragments)
    }

    private fun onInitClick() {
        mIVWeChat.setOnClickListener {
            // The type is stored before the permission check, because a denied check defers the
            // share to a callback that reads it.
            type = "WeChat"
            if (!checkPermission()) {
                return@setOnClickListener
            }
            if (mRVPoster.currentItem >= mAdapter.fragments.size) {
                PromptUtils.showToast("生成分享图片失败")
                return@setOnClickListener
            }
            PPShareManager.shareBitmapToWeChat(getShareBitmap(), false)
        }
        mTVWeChat.setOnClickListener {
            mIVWeChat.callOnClick()
        }
        mIVWeChatFriends.setOnClickListener {
            type = "WeChatFriends"
            if (!checkPermission()) {
                return@setOnClickListener
            }
            if (mRVPoster.currentItem >= mAdapter.fragments.size) {
                PromptUtils.showToast("生成分享图片失败")
                return@setOnClickListener
            }
            PPShareManager.shareBitmapToWeChat(getShareBitmap(), true)
        }
        mTVWeChatFriends.setOnClickListener {
            mIVWeChatFriends.callOnClick()
        }
        mIVQQ.setOnClickListener {
            type = "QQ"
            if (!checkPermission()) {
                return@setOnClickListener
            }
            try {
                // The image is written to a file in the cache directory first, because this share
                // path takes a file, not a bitmap.
                val file = getShareFile(ShowConfig.getCacheDir())
                val activity = requireActivity()
                PPShareManager.shareImageToQQ(activity, file)
            } catch (e: Exception) {
                PromptUtils.showToast("分享失败")
            }
        }
        mTVQQ.setOnClickListener {
            mIVQQ.callOnClick()
        }
        mIVLink.setOnClickListener {
            type = "LOCATION"
            if (!checkPermission()) {
                return@setOnClickListener
            }
            starPlatformShare()
        }
        mTVLink.setOnClickListener {
            mIVLink.callOnClick()
        }
    }

    private fun getShareBitmap(): Bitmap {
        // The cast assumes every adapter item is a PPPosterFragment, which holds because
        // getFlintPoster adds only those.
        val fragment: PPPosterFragment = mAdapter.getItem(mRVPoster.currentItem) as PPPosterFragment
        val bitmap = fragment.captureView()
        return bitmap
    }

    private fun getShareFile(path: String): File {
        val bitmap = getShareBitmap()
        // The name is the current epoch milliseconds plus .jpg, so each share writes a new file
        // instead of replacing one.
        val imageFile: File = FileUtils.createFile("$path${File.separator}${System.currentTimeMillis()}.jpg")
        // use closes the stream even when compression throws, and the exception then reaches the
        // caller's catch.
        BufferedOutputStream(FileOutputStream(imageFile)).use { os ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
        }
        return imageFile
    }

    private fun starPlatformShare() {
        // Called after permission is confirmed; an unknown or empty type matches no branch and
        // does nothing.
        when (type) {
            "WeChat" -> {
                PPShareManager.shareBitmapToWeChat(getShareBitmap(), false)
            }
            "WeChatFriends" -> {
                PPShareManager.shareBitmapToWeChat(getShareBitmap(), true)
            }
            "QQ" -> {
                try {
                    PPShareManager.shareImageToQQ(requireActivity(), getShareFile(ShowConfig.getCacheDir()))
                } catch (e: Exception) {
                    PromptUtils.showToast("分享失败")
                }
            }
            "LOCATION" -> {
                try {
                    val file = getShareFile(PATH_APP_ROOT_IMAGE)
                    PromptUtils.showToast(R.string.photo_already_saved)
                    // Only reached when the file was written, so the gallery is not told about an
                    // image that does not exist.
                    refreshImage(file)
                } catch (e: Exception) {
                    PromptUtils.showToast("生成分享图片失败")
                }
            }
        }
    }

    fun refreshImage(file: File) {
        try {
            // From KITKAT on, only the one saved file is announced; older versions get a mount
            // broadcast that rescans all external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val localIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                localIntent.data = Uri.fromFile(file)
                requireContext().sendBroadcast(localIntent)
            } else {
                requireContext().sendBroadcast(Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())
                ))
            }
            // Runs a direct scanner request as well as the broadcast; any exception thrown in this
            // method is ignored.
            scanFile(file)
        } catch (e: Exception) {
        }
    }

    fun scanFile(
        files: File
    ) {
        val msc =
            MediaScannerConnection(requireContext(), object : MediaScannerConnection.MediaScannerConnectionClient {
                override fun onMediaScannerConnected() {}
                override fun onScanCompleted(path: String, uri: Uri) {}
            })
        msc.connect()
        mPendingScanners.add(msc)
        // give the scanner connection time to bind before scanning
        mHandler?.postDelayed(Runnable {
            try {
                msc.scanFile(files.toString(), null)
            } catch (e: Exception) {
            } finally {
                msc.disconnect()
                mPendingScanners.remove(msc)
            }
        }, 800)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removing all callbacks cancels scans that have not fired yet, and the loop below
        // disconnects the connections they owned.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        for (scanner in mPendingScanners) {
            scanner.disconnect()
        }
        mPendingScanners.clear()
    }

    fun checkPermission(): Boolean {//有权限返回 true  没有返回 false
        // Returns the current grant state at once; when false the request is launched and the
        // share resumes in its callback.
        val hasPermission = hasPermissions(requireContext(), readPermission)
        if (!hasPermission) {
            requestPermission.launch(readPermission)
        }
        return hasPermission
    }

    private fun againShowPermissionDialog(needPermission: String) {
        val context = requireActivity()
        PPPermissionDialog(context, needPermission, {
            //拒绝
            PromptUtils.showToast(needPermission)
        }, {
            //去设置
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
            intent.data = uri
            // Opens this app's details settings page, and the launcher below checks the
            // permissions again when the user comes back.
            launchStartActivity.launch(intent)
        }).show()
    }

    private val launchStartActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Same flow as the permission request callback, except that a refusal here only shows a
        // toast and opens no further dialog.
        if (hasPermissions(requireContext(), readPermission)) {
            if (mRVPoster.currentItem >= mAdapter.fragments.size) {
                PromptUtils.showToast("生成分享图片失败")
                return@registerForActivityResult
            }
            starPlatformShare()
        } else {
            val writePermission = PermissionUtils.getPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE) //写权限name
            val readPermission = PermissionUtils.getPermissionName(Manifest.permission.READ_EXTERNAL_STORAGE) //读权限name
            val permissionList = "${writePermission}和${readPermission}" //权限组
            val needPermission = "我们需要${permissionList}权限才能进行${writePermission}和${readPermission}的开关" //开启读写手机存储权限
            PromptUtils.showToast(needPermission)
        }
    }
}
