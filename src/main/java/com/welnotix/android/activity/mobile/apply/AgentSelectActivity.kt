/*
 * Lets the user pick one agent from a list fetched from the server and returns the pick to the
 * calling screen. After onCreate reads any preselected id and wires up the save button, initView
 * attaches an empty adapter and starts the request, and the success callback then fills the list.
 * The activity and AgentAdapter share the agent list and selectPosition: row taps change
 * selectPosition, search swaps in a filtered list, and the save button reads the chosen row from
 * whatever list the adapter currently holds. The companion object provides the intent keys and
 * result codes that CategorySelectActivity also uses.
 */
package com.welnotix.android.activity.mobile.apply

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.AgentResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import java.util.Collections

@EnableDragToClose
class AgentSelectActivity : BaseTitleBarActivity() {

    var TAG = "AgentSelectActivity"

    /**
     * Full unfiltered list from the server; it stays null until the request succeeds, so search
     * does nothing before then.
     */
    var mAgentList: ArrayList<AgentResult.Agent>? = null
    var mAdapter: AgentAdapter = AgentAdapter()
    /**
     * Id passed in by the caller; -1 means nothing is preselected.
     */
    var selectId = -1L
    /**
     * Agent chosen before the last search, matched by reference so the selection survives
     * filtering even though row indices change.
     */
    private var mSelectedAgent: AgentResult.Agent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_select)

        selectId = intent.getLongExtra(KEY_AGENT_ID, -1)

        setTitle("经纪人")

        addSaveAction()
        initView()
    }


    private fun addSaveAction() {
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        val drawable = resources.getDrawable(R.drawable.icon_start_save)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tvRight).setCompoundDrawables(drawable, null, null, null)
        findViewById<TextView>(R.id.tvRight).setOnClickListener {
            val intent = Intent()
            // The selection is read from the adapter's current list, which may be a filtered
            // subset, so selectPosition is always checked against that list's size. If nothing
            // valid is selected, the result intent carries no extras.
            mAdapter?.agentList?.apply {
                if (mAdapter.selectPosition != -1 && mAdapter.selectPosition < this.size) {
                    val agent = this.get(mAdapter.selectPosition)
                    intent.putExtra(KEY_AGENT_ID, agent.getID())
                    intent.putExtra(KEY_AGENT_NAME, agent.getName())
                }
            }
            // The result is sent with REQUEST_AGENT_CODE as its result code whether or not an
            // agent was chosen.
            setResult(REQUEST_AGENT_CODE, intent)
            finish()
        }

    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        // mAgentList is still null here, so the list starts empty (getItemCount returns 0) until
        // requestAgentList fills it.
        mAdapter.agentList = mAgentList
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        findViewById<EditText>(R.id.editSearch).addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                text?.let {
                    search(it.toString())
                }

            }
        })
        requestAgentList()
    }

    private fun requestAgentList() {
        val brokerList = UserSystemAPI.getBrokerList()
        brokerList.setTag(TAG).execute(object : RequestCallback<AgentResult> {
            override fun onRequestFailure(result: AgentResult) {
                PromptUtils.showToast(R.string.apply_star_agent_failed)
            }

            override fun onRequestSuccess(result: AgentResult?) {
                result?.apply {
                    val listData = this.getListData()
                    listData?.apply {
                        val size = this.size
                        // Move the official agent to the top of the list
                        var officialPosition = 0
                        for (i in 0 until size) {
                            // If no name matches, officialPosition stays 0 and the swap below
                            // changes nothing. The swap swaps two entries rather than shifting, so
                            // the former first agent moves to officialPosition.
                            if (StringUtils.isEqual("官方代理", this[i].getName())) {
                                officialPosition = i
                                break
                            }
                        }
                        if (size > 0) Collections.swap(this, 0, officialPosition)
                        // This runs after the swap so the index matches the reordered list; if the
                        // id appears more than once, the last match wins.
                        for (i in 0 until this.size) {
                            if (selectId != -1L) {
                                if (selectId == this[i].getID()) {
                                    mAdapter?.selectPosition = i
                                }
                            }
                        }
                        mAgentList = this
                        mAdapter?.agentList = mAgentList
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }

        })
    }

    private fun search(key: String) {
        if (mAgentList == null) return
        var list = ArrayList<AgentResult.Agent>()
        if (key.isEmpty()) {
            // An empty key restores the full list itself, not a copy.
            list = mAgentList!!
        } else {
            mAgentList?.forEach {
                val name = it.getName()
                // The key matches either part of the name or part of the id in decimal, so typing
                // "12" finds id 3120.
                if (name.contains(key) || (it.getID().toString()).contains(key)) {
                    list.add(it)
                }
            }
        }
        // Remembers the current pick only when it is valid. Example: agent X was selected, a
        // filter hides it (selectPosition becomes -1), and the filter is cleared; getOrNull(-1) is
        // null, so X is kept and found again below.
        mAdapter.agentList?.getOrNull(mAdapter.selectPosition)?.let { mSelectedAgent = it }
        mAdapter?.agentList = list
        // This is -1 when the remembered agent is not in the new list, which hides every check
        // mark.
        mAdapter.selectPosition = list.indexOfFirst { it === mSelectedAgent }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Single-selection adapter; selectPosition indexes into whichever list is currently assigned.
     */
    class AgentAdapter : RecyclerView.Adapter<ListViewHodler>() {
        var agentList: List<AgentResult.Agent>? = null

        var selectPosition = -1
        override fun onBindViewHolder(holder: ListViewHodler, position: Int) {
            val agent = agentList!![position]
            agent?.let {
                holder.setSelectedVisible(selectPosition == position)
                holder.setTitle2("${agent.getID()} ${agent.getName()}")
                // The divider is hidden on the last row only: with 5 items, rows 0 to 3 show it
                // and row 4 does not.
                holder.setDecorationVisible(position < agentList!!.size - 1)
                // The listener keeps the position from bind time. Because notifyDataSetChanged
                // rebinds every row, the captured positions stay current.
                holder.itemView.setOnClickListener {
                    selectPosition = position
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHodler {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_star_list_item, parent, false)
            return ListViewHodler(view)
        }

        override fun getItemCount(): Int {
            return agentList?.size ?: 0
        }

    }

    class ListViewHodler(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setSelectedVisible(select: Boolean) {
            itemView.findViewById<ImageView>(R.id.imgState)?.visibility = if (select) View.VISIBLE else View.GONE
        }

        fun setTitle2(title: String) {
            itemView.findViewById<TextView>(R.id.tvTitle)?.text = title
        }

        fun setDecorationVisible(show: Boolean) {
            itemView.findViewById<View>(R.id.vDecoration)?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Keys and codes are private but exposed through getters, so callers and
     * CategorySelectActivity use the same strings.
     */
    companion object {
        private val REQUEST_CATEGORY_CODE = 1
        private val REQUEST_AGENT_CODE = 2
        private val REQUEST_AGENT = "REQUEST_AGENT"
        private val KEY_AGENT_ID = "KEY_AGENT_ID"
        private val KEY_AGENT_NAME = "KEY_AGENT_NAME"
        private val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        private val KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME"

        fun getRequestAgent(): String {
            return REQUEST_AGENT
        }

        fun getKeyAgentName(): String {
            return KEY_AGENT_NAME
        }

        fun getKeyAgentId(): String {
            return KEY_AGENT_ID
        }

        fun getKeyCategoryId(): String {
            return KEY_CATEGORY_ID
        }

        fun getKeyCategoryName(): String {
            return KEY_CATEGORY_NAME
        }

        fun getRequestAgentCode(): Int {
            return REQUEST_AGENT_CODE
        }

        fun getRequestCategoryCode(): Int {
            return REQUEST_CATEGORY_CODE
        }
    }
}
