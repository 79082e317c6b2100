/*
 * Lists the user accounts the server returns for a phone number and update key, and lets the user
 * pick one before opening QuickSetPwdActivity. onCreate reads both values from the launching
 * intent, sets up a vertical list backed by the inner AccountAdapter and requests the accounts
 * through PublicAPI. A successful response replaces the adapter's items, and a failure shows a
 * toast. Tapping a row toggles its selection and clears the others. The next button passes the
 * selected account's uid, the phone number and the update key on, then closes this screen.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.user.account.ChangePasswordActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.UserListResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.DinProTextView
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class QuickAccountForgetActivity : BaseActivity() {
    lateinit var mAdapter:AccountAdapter
    var phoneNum:String = ""
    var updateKey:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_account_forget)
        // A missing extra becomes an empty string, so phoneNum and updateKey are never null when
        // they are forwarded.
        phoneNum = intent?.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT) ?: ""
        updateKey = intent?.getStringExtra(ChangePasswordActivity.updateKey) ?: ""
        mAdapter = AccountAdapter()
        val recycleView:RecyclerView = findViewById(R.id.recyclerView)
        recycleView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        recycleView.adapter=  mAdapter
        getData()

        // This listener can run before any account is chosen, so it must cope with an empty
        // selection.
        findViewById<TextView>(R.id.tvNextStep).setOnClickListener {
            SensorsUtils.currentInstance.trackEvent("A052b003")
            val intent = Intent(this@QuickAccountForgetActivity,QuickSetPwdActivity::class.java)
            // If no row is selected, findSelected returns null and the account extra is put as
            // null.
            intent.putExtra(ChangePasswordActivity.accountKey,mAdapter.findSelected()?.getUid())
            intent.putExtra(SmsCodeActivity.PHONE_NUMBER_INTENT,phoneNum)
            intent.putExtra(ChangePasswordActivity.updateKey,updateKey)
            startActivity(intent)
            // Finishing here removes this screen from the back stack, so going back from the
            // password screen skips the account list.
            finish()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            SensorsUtils.currentInstance.trackEvent("A052b001")
            finish()
        }
        SensorsUtils.currentInstance.trackEvent("A052")

    }

    fun getData(){
        // The request reads the update key and phone number from the intent again rather than from
        // the fields, so missing extras are passed as null here, not as empty strings.
        PublicAPI.getRetrieveUsers(intent.getStringExtra(ChangePasswordActivity.updateKey),intent.getStringExtra(
            SmsCodeActivity.PHONE_NUMBER_INTENT)
        ).setTag(this::class.java.simpleName).execute(object:RequestCallback<UserListResult>{
            override fun onRequestSuccess(result: UserListResult?) {
                // A null result leaves the current list unchanged.
                result?.let {
                    mAdapter.setData(it.items)
                }

            }

            override fun onRequestFailure(result: UserListResult?) {
                PromptUtils.showToast("数据加载失败")
            }

        })
    }
    inner class AccountAdapter: BaseRecyclerViewAdapter() {
        private val items = mutableListOf<UserListResult.UserData>()

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return AccountViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_quick_account_sel, parent, false))
        }

        inner class AccountViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun onExtendBindView(rvHolder: RecyclerView.ViewHolder?, c: Int) {
            val holder = rvHolder as AccountViewHolder
            /**
             * c is the adapter position, and it indexes straight into items.
             */
            val updateKeyData = items[c]
            val view = holder.itemView
            /**
             * The avatar loads from its URL, and default_room_user is used as the fallback
             * drawable.
             */
            ImageUtils.loadUrlWithMaxSize(view.findViewById<RoundImageView>(R.id.rivHead),updateKeyData.getAvatar(),R.drawable.default_room_user)
            /**
             * The nickname is shortened by StringUtils.truncate with a limit of 8.
             */
            view.findViewById<TextView>(R.id.tvNickname).text = StringUtils.truncate(updateKeyData.getNickname(),8)
            view.findViewById<DinProTextView>(R.id.tvMemeId).text = updateKeyData.getUid()
            /**
             * Rows are recycled, so the check mark must be set or cleared on every bind, never
             * only shown.
             */
            if(updateKeyData.isSlected()){
                view.findViewById<ImageView>(R.id.ivSelect).visibility= View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.ivSelect).visibility =View.GONE
            }
            view.setOnClickListener {
                SensorsUtils.currentInstance.trackEvent("A052b002")
                // Toggle the clicked account and clear every other selection
                for(index in items.indices){
                    if(index != c){
                        items[index].setSlected(false)
                    } else {
                        // Example: with three accounts and row 1 selected, tapping row 1 again
                        // clears every flag, and findSelected then returns null.
                        updateKeyData.setSlected(!updateKeyData.isSlected())
                    }

                notifyDataSetChanged()
                    // The next button is enabled only while some account is selected.
                    findViewById<TextView>(R.id.tvNextStep).isEnabled = findSelected() != null
                }

            }

        }
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            return items.size
        }

        /**
         * Returns the first selected item in list order, or null when none is selected or the list
         * is empty.
         */
        fun findSelected():UserListResult.UserData?{
            for(index in items.indices){
                val userData = items[index]
                if(userData.isSlected()){
                    return userData
                }
            }
            return null
        }
        /**
         * Clearing before adding makes each load replace the list, so repeated responses never add
         * duplicate rows.
         */
        fun setData(list: List<UserListResult.UserData>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

    }
}
