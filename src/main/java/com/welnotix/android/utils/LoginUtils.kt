/*
 * Validates nicknames, passwords and free text for account screens, and opens the logout and
 * login-choice dialogs. Each check returns true only when the input passes, optionally showing a
 * toast for the rule that failed. checkNickName tries its rules in a fixed order and stops at the
 * first branch that matches, reaching hasTooManyDigits and hasSpecialChars last;
 * checkPasswordChange builds on checkPassword with a minimum length of eight.
 */
package com.welnotix.android.utils

import android.content.Context
import android.content.Intent

import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.dialog.LoginSelectorDialog
import com.zallevan.android.R

import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

object LoginUtils {

    @JvmStatic
    fun checkNickName(nickName: String, context: Context?,isShowToast:Boolean):Boolean{
        if(StringUtils.isEmpty(nickName)){
            if(isShowToast){
                PromptUtils.showToast(R.string.nickname_must_not_be_null)
            }
            return false
        }else if(nickName.length>16){
            if(isShowToast){
                PromptUtils.showToast(R.string.nickname_must_less_than_16)
            }
            return false
        }else if(!StringUtils.hasNoSpecialChar(nickName)){
            // The level is derived from coinSpendTotal in the cached user info result.
            if(LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().data.finance.coinSpendTotal).getLevel()<3){
                if(isShowToast){
                    PromptUtils.showToast(R.string.nickname_special_char_too_much)
                }
                return false
            }
        }else if(StringUtils.countLetters(nickName)>4){
            if(LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().data.finance.coinSpendTotal).getLevel()<3){
                if(isShowToast){
                    PromptUtils.showToast(R.string.nickname_letter_too_much)
                }
                return false
            }
        } else if (hasTooManyDigits(nickName)){
            if(isShowToast){
                PromptUtils.showToast(R.string.nickname_number_exceed)
            }
            return false
        }else if(hasSpecialChars(nickName)){
            if(isShowToast){
                PromptUtils.showToast(R.string.nickname_number_special)
            }
            return false
        }

        return true
    }


    @JvmStatic
    fun checkPassword( password: String, isShowToast:Boolean,passwordMinLength:Int): Boolean {
        // The valid range is passwordMinLength to 20 inclusive; with a minimum of 8, a 7-character
        // password gets the formatted minimum toast and a 21-character one the upper-limit toast.
        if (password.length >= passwordMinLength && password.length <= 20) {
            return true
        }

        if(isShowToast){
            if (password.length < passwordMinLength) {
                val string = String.format(BaseApplication.getApplication().getString(R.string.password_len_more_than_8),passwordMinLength)
                PromptUtils.showToast(string)
            } else {
                PromptUtils.showToast(R.string.password_len_less_than_20)
            }
        }
        return false
    }


    @JvmStatic
    fun checkPasswordChange(oldPassword: String?, newPassword: String): Boolean{
        // Both emptiness checks always toast; the old password is checked only for emptiness, the
        // new one also for length.
        if (StringUtils.isEmpty(oldPassword)) {
            PromptUtils.showToast(R.string.old_password_null)
            return false
        }

        if (StringUtils.isEmpty(newPassword)) {
            PromptUtils.showToast(R.string.new_password_null)
            return false
        }

        if (checkPassword(newPassword,true,8) == false){
            return false
        }

        return  true
    }


    @JvmStatic
    fun showLogoutDialog(context: Context) {
        val dialog = StandardDialog(context)
        dialog.setPositiveButtonText2(R.string.logout)
        dialog.setContentText(R.string.exit_confirm)
        // Opens the login screen, then clears the session and sends the LOGOUT command to the
        // user-system module.
        dialog.setPositiveButtonClickListener {
            context.startActivity(Intent(context, EntryLoginActivity::class.java))
            UserUtils.logout()
            CommandCenter.getInstance().executeInModule(Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM)
        }
        dialog.show()
    }



    @JvmStatic
    fun showLoginSelector(context: Context?, contentText: String?) {
        val dialog = LoginSelectorDialog(context)
        // A null contentText falls back to the default login hint string.
        dialog.setContentText(contentText ?: BaseApplication.getApplication().getString(R.string.login_register_hint_1))
        dialog.show()
    }




    @JvmStatic
    fun isValidContent(content: String?): Boolean {
        // Any run of characters outside word characters, the listed Unicode range and the listed
        // punctuation makes the content invalid.
        val p =
            Pattern.compile("[^\\w\\d\\u4e00-\\u9fa5,\\.\\/'\";:<>\\?~!@#$%\\^\\&\\*\\(\\)_\\-\\+=]+")
        return !p.matcher(content).find()
    }



    @JvmStatic
    fun hasTooManyDigits(nickName: String?): Boolean {

        // Each find consumes one character from the class of digits plus the listed characters, so
        // matches count single characters; the fourth match returns true at once, so a1b2c3d4
        // stops at the 4.
        var p = Pattern.compile("([\\d\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396\u96f6\u2460\u2461\u2462\u2463\u2464\u2465\u2466\u2467\u2468\u2469\u3220\u3221\u3222\u3223\u3224\u3225\u3226\u3227\u3228\u3229\u2474\u2475\u2476\u2477\u2478\u2479\u247a\u247b\u247c\u247d\u2776\u2777\u2778\u2779\u277a\u277b\u277c\u277d\u277e\u277f\u2488\u2489\u248a\u248b\u248c\u248d\u248e\u248f\u2490]){1}")
        var m = p.matcher(nickName)

        var count = 0

        while (m.find()){

           count+=1
            if(count >= 4){
                return true
            }
        }
        return false
    }

    fun hasSpecialChars(nickName: String?):Boolean{

        // A single digit, ampersand or semicolon anywhere is enough to return true.
        var p = Pattern.compile("([\\d&;]){1}")
        var m = p.matcher(nickName)

        if(m.find()){
            return true
        }

        return false
    }

}
