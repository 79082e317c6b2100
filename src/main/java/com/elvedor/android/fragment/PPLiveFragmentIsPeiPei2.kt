package com.elvedor.android.fragment

import com.elvedor.android.bean.isPeiPei

/**
 * Shared stateless predicate that rereads isPeiPei on every call rather than caching it.
 */
internal class PPLiveFragmentIsPeiPei2 private constructor(): () -> Boolean {
    companion object {
        val instance = PPLiveFragmentIsPeiPei2()
    }

    override operator fun invoke(): Boolean {
        return isPeiPei()
    }
}
