/*
 * Role enum with numeric types, plus checks that compare the pick star from UserUtils against
 * them.
 */
package com.elvedor.android.bean

import com.welnotix.android.framework.utils.UserUtils

enum class PLATFORMROLE(var desc: String, var type: Int) {
    ANCHOR("陪陪", 1),
    AUDIENCE("普通用户", 0),
    SOCIETY("公会长", 3),
    JOBBER("经纪人", 2)
}



/**
 * 等于1是陪陪，等于3是公会长，等于2是经纪人，pick_star 等于0是普通用户
 * */
fun isPeiPei(role: Int?): Boolean =
    role == PLATFORMROLE.ANCHOR.type
fun isPeiPei(): Boolean {
    UserUtils.getPickStar()?.let {
        return it == PLATFORMROLE.ANCHOR.type
    }
    return false
}

/**
 * A null pick star gives false here, while getUserStar maps null to 0, which is the audience type.
 */
fun isAudience(): Boolean {
    UserUtils.getPickStar()?.let {
        return it == PLATFORMROLE.AUDIENCE.type
    }
    return false
}

fun getUserStar(): Int {
    return UserUtils.getPickStar() ?: 0
}

/**
 * This uses a plain let, yet null still returns false, since null equals neither 3 nor 2.
 */
fun isManager(): Boolean {
    UserUtils.getPickStar().let {
        return (it == PLATFORMROLE.SOCIETY.type || it == PLATFORMROLE.JOBBER.type)
    }
}
