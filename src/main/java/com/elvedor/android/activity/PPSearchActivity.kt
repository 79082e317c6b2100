/*
 * Search screen with an input box, a search icon and a cancel label, whose results area is filled
 * by PPSearchFragment placed into mFMLayout. Submitting non-empty text writes it into the search
 * key of PPSearchViewModel, which is how the query leaves this activity. The cancel label clears
 * the text when there is some and closes the screen when the box is empty. A TextWatcher keeps the
 * label's caption in step with that behaviour.
 */
package com.elvedor.android.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.PPSearchFragment
import com.elvedor.android.model.PPSearchViewModel
import com.zallevan.android.R

class PPSearchActivity : LocalActivity() {
    override fun getLayoutId(): Int = R.layout.activity_p_p_search
    /**
     * Scoped to this activity through ViewModelProvider(this), so any fragment that requests it
     * with the activity as owner receives the same instance.
     */
    val viewModel: PPSearchViewModel by lazy {
        ViewModelProvider(this).get(PPSearchViewModel::class.java)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.mTVCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.mEdtSearch).text.toString())) {
                    finish()
                } else {
                    // Clearing the text also triggers afterTextChanged, which sets the same
                    // caption as the next line does.
                    findViewById<EditText>(R.id.mEdtSearch).setText("")
                    findViewById<TextView>(R.id.mTVCancel).text = "返回"
                }
            }


        })
        findViewById<EditText>(R.id.mEdtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text shows the back caption and any other text shows the clear caption,
                // matching what the next cancel tap will do.
                if (s?.length == 0) {
                    findViewById<TextView>(R.id.mTVCancel).text = "返回"
                } else {
                    findViewById<TextView>(R.id.mTVCancel).text = "清空"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })
        findViewById<ImageView>(R.id.mIVSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onSearch()
            }


        })
        findViewById<EditText>(R.id.mEdtSearch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is consumed; other actions return false, so the
                // default editor handling still runs.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) onSearch() else false
            }
        })
        // The fragment is attached before focus is requested and the soft keyboard is shown.
        repelace()
        findViewById<EditText>(R.id.mEdtSearch).requestFocus()
        InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.mEdtSearch))
    }

    /**
     * Returns true in both branches, so an IME search action counts as handled even when empty
     * input only shows a toast.
     */
    private fun onSearch(): Boolean {
        findViewById<EditText>(R.id.mEdtSearch).apply {
            var content = text.toString()
            if (TextUtils.isEmpty(content)) {
                PromptUtils.showToast("请输入查询ID")
            } else {
                // Assigning value passes the query to whatever observes the search key; submitting
                // the same text again sets it again.
                viewModel.getSearchKey().value = (content)
            }
            return true
        }

    }

    private fun repelace() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.mFMLayout, PPSearchFragment.newInstance())
        // Committing with state loss allowed avoids an exception if state was already saved, but
        // then the replacement may not be restored.
        beginTransaction.commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate, so code that runs inside the base onCreate can
        // already read it.
        needFixStatueBar=true
        super.onCreate(savedInstanceState)
    }

}
