/*
 * Shows a full-screen, bottom-anchored dialog where the user picks a host room for a multi-host PK
 * and sends invites through three InvitePKItemView slots. showInvite first runs a server
 * validation and only shows the dialog if it succeeds. Once the view exists, initView wires the
 * slots and the horizontal room list, then getData fills that list with a fixed random-host entry
 * followed by the rooms the server returns. Each slot reports its check result through onResult,
 * and the invite button is enabled only while enough slots have succeeded. Pressing it sends the
 * selected room id to every slot, broadcasts a progress-change notification and closes the dialog.
 */
package com.welnotix.android.activity.mobile.room.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.InviteValidateResult
import com.welnotix.android.cloudapi.result.ShortestLineInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R
import okhttp3.RequestBody

class PKInviteDialog : BaseDialogFragment(), InviteStarPKItemView.StarCheckListener {

    /**
     * Typed loosely but always set to a PKListAdapter in initView, which is why the callbacks cast
     * it before calling replaceData.
     */
    var adapter: BaseQuickAdapter<out Any, BaseViewHolder>? = null
    /**
     * Index into the adapter's data of the entry currently marked selected; it starts at 0 because
     * the prefab entry at index 0 is created already selected.
     */
    var selectPosition = 0
    /**
     * Ids of slots whose last onResult was a success; as a set, a repeated success for the same id
     * counts once.
     */
    var resultSet = mutableSetOf<String>()

    /**
     * Base text for the list title; getData appends the fetched room count to it.
     */
    var hint = "选择多人PK主持人"

    /**
     * Configures the window here, once the dialog exists: it fills the screen, sits at the bottom,
     * adds no dim, and closes on outside touch or back.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.AnimationDialog)
        window?.setDimAmount(0f)
        // Masking with 0 yields colour 0, a fully transparent background, so only the inflated
        // layout is visible.
        window?.setBackgroundDrawable(ColorDrawable(0xFF000000.toInt() and 0))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * initView must run before getData, because the request callbacks push data into the adapter
     * that initView creates; without it the casts yield null and the list stays empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        getData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_pk_star_invite_request_dialog, container, false)
    }

    /**
     * Requests room queue info; in both outcomes the list becomes the prefab entry first, then any
     * returned rooms.
     */
    private fun getData() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .getShortestLineInfo()
            .setTag(TAG)
            .enqueue(object : RequestCallback<ShortestLineInfoResult> {

                override fun onRequestSuccess(result: ShortestLineInfoResult?) {
                    val deaDatas = getPrefabData()
                    requireView().findViewById<TextView>(R.id.tvHintTitle).text = hint
                    // Example: three rooms returned gives a four-item list, with the random-host
                    // entry first, and the title hint + "(共3人)"; the count excludes the prefab
                    // entry.
                    result?.getRooms()?.let {
                        deaDatas.addAll(it)
                        requireView().findViewById<TextView>(R.id.tvHintTitle).text =
                            hint + "(共${it.size}人)"

                    }
                    (adapter as? PKListAdapter)?.replaceData(deaDatas)

                }

                // On failure only the prefab entry is shown, so the user can still invite with
                // random allocation.
                override fun onRequestFailure(result: ShortestLineInfoResult?) {
                    (adapter as? PKListAdapter)?.replaceData(getPrefabData())
                    requireView().findViewById<TextView>(R.id.tvHintTitle).text = hint

                }

            })


    }

    private fun initView() {

        // The numbers passed here are the same ones later passed to invite for each slot, so the
        // two must stay paired.
        requireView().findViewById<InvitePKItemView>(R.id.micTop).setTitle(2)
        requireView().findViewById<InvitePKItemView>(R.id.micNext).setTitle(3)
        requireView().findViewById<InvitePKItemView>(R.id.micLast).setTitle(4)

        // Registering this dialog as the checker is what routes each slot's result into onResult.
        requireView().findViewById<InvitePKItemView>(R.id.micTop).checker = this
        requireView().findViewById<InvitePKItemView>(R.id.micNext).checker = this
        requireView().findViewById<InvitePKItemView>(R.id.micLast).checker = this

        selectPosition = 0

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = PKListAdapter()
        adapter?.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Single selection: clicking the selected item does nothing; otherwise the old item is
        // cleared, the new one flagged, and the whole list is redrawn so both rows update.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (position == selectPosition) {
                return@setOnItemClickListener
            }
            adapter.data[selectPosition]?.let {
                (it as? ShortestLineInfoResult.RoomsData)?.setSeleted(false)
            }
            (adapter.data[position] as? ShortestLineInfoResult.RoomsData)?.setSeleted(true)
            selectPosition = position
            adapter.notifyDataSetChanged()
        }


        addListener()
    }

    /**
     * Uses the room id of the selected entry; if the list is empty, getOrNull gives null and
     * nothing is sent or dismissed. Choosing the prefab entry sends room id 0.
     */
    private fun inviteAll() {
        (adapter?.data?.getOrNull(selectPosition) as ShortestLineInfoResult.RoomsData?)?.getRoomId()
            ?.let { roomId ->
                requireView().findViewById<InvitePKItemView>(R.id.micTop).invite(roomId, 2)
                requireView().findViewById<InvitePKItemView>(R.id.micNext).invite(roomId, 3)
                requireView().findViewById<InvitePKItemView>(R.id.micLast).invite(roomId, 4)
                // Broadcast after all three invites are issued, so observers see the multi-PK
                // progress change before the dialog closes.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MULTI_PK_PROGRESS_CHANGE)
                dismiss()
            }
    }

    private fun cancelInvite() {
        val postParams: RequestBody =
            PostJsonHelper().putRoomId().putToken().create()
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .cancelInvite(postParams)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                }

                override fun onRequestFailure(result: BaseResult?) {
                }
            })
    }

    /**
     * Builds a fresh list whose single entry is the selected, system-allocated random-host item
     * with room id 0; callers append server rooms to it.
     */
    fun getPrefabData(): java.util.ArrayList<ShortestLineInfoResult.RoomsData> {
        val list = arrayListOf<ShortestLineInfoResult.RoomsData>()
        (ShortestLineInfoResult.RoomsData()).let {
            it.setSeleted(true);it.setSystemAllocation(true);it.setNickname("随机主持");
            it.roomId = 0
            list.add(it)
        }
        return list
    }

    /**
     * The invite button calls inviteAll, the close icon dismisses, and a drag-down counts as a
     * close only when the slide is released as complete.
     */
    private fun addListener() {
        requireView().findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            inviteAll()
        }
        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<BottomDragLayout>(R.id.bottomDragLayout)
            .slideListener = object : BottomDragLayout.OnSlideListener {
                override fun onSlideChanged(
                    left: Int,
                    top: Int,
                    dx: Int,
                    dy: Int
                ) {
                }

                override fun onSlideState(state: Int) {

                }

                override fun onSlideRelease(complete: Boolean) {
                    if (complete) dismiss()
                }

            }
            
    }

    /**
     * Keeps the invite button in step with the slots: it is opaque and clickable only when more
     * than two ids succeeded. Example: three successes give size 3, so it is enabled; a later
     * failure for one id drops it to 2, so it is dimmed and disabled.
     */
    override fun onResult(id: String, isSuccess: Boolean) {
        if (isSuccess) {
            resultSet.add(id)
        } else {
            resultSet.remove(id)
        }
        if (resultSet.size > 2) {
            requireView().findViewById<TextView>(R.id.tvInvite).alpha = 1f;
            requireView().findViewById<TextView>(R.id.tvInvite).isClickable = true
        } else {
            requireView().findViewById<TextView>(R.id.tvInvite).alpha = 0.4f
            requireView().findViewById<TextView>(R.id.tvInvite).isClickable = false

        }
    }

    override fun onInviteResullt(id: String, isSuccess: Boolean) {

    }

    /**
     * Binds each room to a list row: a name, an avatar, a selection stroke and a queue status
     * badge.
     */
    class PKListAdapter :
        BaseQuickAdapter<ShortestLineInfoResult.RoomsData, BaseViewHolder>(R.layout.layout_pk_item_list) {
        override fun convert(helper: BaseViewHolder, item: ShortestLineInfoResult.RoomsData) {
            helper.setText(R.id.tvUserName, item.getNickname())
            item.let {
                // The random-host entry uses a local drawable; real rooms load their picture URL
                // with a default placeholder.
                if (item.isSystemAllocation) {
                    helper.setImageResource(
                        R.id.imgAvatar,
                        R.drawable.img_invite_defult
                    )
                } else {
                    ImageUtils.loadUrlWithMaxSize(
                        helper.getView<ImageView>(R.id.imgAvatar),
                        it.getPicUrl(),
                        R.drawable.default_user_bg
                    )
                }
                val rlItemContent = helper.getView<RoundRelativeLayout>(R.id.rlItemContent)
                val rlStatus = helper.getView<RoundRelativeLayout>(R.id.rlStatus)
                val tvStatus = helper.getView<TextView>(R.id.tvStatus)
                val statusIcon = helper.getView<ImageView>(R.id.imgStatus)
                // Selection is drawn with a 0.5 stroke and a check icon, and cleared with a zero
                // stroke, so recycled rows never keep a stale highlight.
                if (it.isSeleted) {
                    rlItemContent.delegate.setStrokeWidth(0.5F)
                    helper.setVisible(R.id.imgCHeckStatus, true)
                } else {
                    helper.setVisible(R.id.imgCHeckStatus, false)
                    rlItemContent.delegate.setStrokeWidth(0.0F)
                }

                // queue length picks the status style: 0..3 fast, 4..7 queued, otherwise slow
                if (it.count !in 0..3) {
                    // Example: count 5 falls outside 0..3 but inside 4..7 and gets the queued
                    // style "5组排队"; counts of 8 or more, and negative counts, fall to the else
                    // branch and get the slow style.
                    if (it.count in 4..7) {
                        rlStatus.delegate.backgroundColor = Color.parseColor("#FFFFF4DD")
                        rlStatus.delegate.backgroundPressColor = Color.parseColor("#FFFFF4DD")
                        tvStatus.setTextColor(Color.parseColor("#FFFFAF0B"))
                        statusIcon.setImageResource(R.drawable.icon_invite_queue)
                        tvStatus.text = "${it.count}组排队"

                    } else {
                        rlStatus.delegate.backgroundColor = Color.parseColor("#FFFFEDEB")
                        rlStatus.delegate.backgroundPressColor = Color.parseColor("#FFFFEDEB")
                        tvStatus.setTextColor(Color.parseColor("#FFF22355"))
                        statusIcon.setImageResource(R.drawable.icon_invite_slow)
                        tvStatus.text = "${it.count}组排队"

                    }
                } else {
                    rlStatus.delegate.backgroundColor = Color.parseColor("#FFDFFFE9")
                    rlStatus.delegate.backgroundPressColor = Color.parseColor("#FFDFFFE9")
                    tvStatus.setTextColor(Color.parseColor("#FF5AD6AA"))
                    statusIcon.setImageResource(R.drawable.icon_invite_speed)
                    // In the fast range, the random-host entry shows the fixed "快速进入" label
                    // instead of a queue count.
                    tvStatus.text = if (it.isSystemAllocation) "快速进入" else "${it.count}组排队"

                }
            }
        }
    }


    /**
     * Entry point, called before the dialog is shown: it validates the current user id with the
     * server first, and the dialog is added under the tag "PKInviteDialog" only on success.
     */
    fun showInvite(supportFragmentManager: FragmentManager) {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .inviteValidate(UserUtils.getUserId().toString()).setClass(InviteValidateResult::class.java)
            .enqueue(object : RequestCallback<InviteValidateResult> {
                override fun onRequestFailure(result: InviteValidateResult?) {
                    // A failure with no server message shows nothing; otherwise the message is
                    // shown over whatever activity is current, since this dialog has no window
                    // yet.
                    result?.serverMsg?.let {
                        PKRoomDialogManager.showErrorHint(
                            ActivityManager.getInstance().currentActivity,
                            null,
                            it
                        )
                    }
                }

                override fun onRequestSuccess(result: InviteValidateResult?) {
                    show(supportFragmentManager, "PKInviteDialog")

                }

            })



    }
}
