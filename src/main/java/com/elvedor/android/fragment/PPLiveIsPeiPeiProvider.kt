package com.elvedor.android.fragment

import com.elvedor.android.bean.isPeiPei

/**
 * Shared stateless predicate that rereads isPeiPei on every call rather than caching it.
 */
internal class PPLiveIsPeiPeiProvider private constructor(): () -> Boolean {
    companion object {
        val instance = PPLiveIsPeiPeiProvider()
    }

    override operator fun invoke(): Boolean {
        return isPeiPei()
    }
}
