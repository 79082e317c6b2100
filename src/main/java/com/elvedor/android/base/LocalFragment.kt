/*
 * Base fragment that inflates the layout named by the subclass and splits loading into two steps:
 * onInitFastData runs each time the view is created, and onInitLazyData runs on the first resume
 * only. Later resumes call onUserVisible and pauses call onUserInvisible. isFirstVisible is never
 * reset on view teardown, so a recreated view gets the fast step again but not the lazy one.
 */
package com.elvedor.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.framework.base.BaseFragment

abstract class LocalFragment : BaseFragment() {

    open var usrVisible: Boolean = false
    open var isFirstVisible = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ImmersionBar.destroy(this)
        shouldEvent()
    }

    override fun onPause() {
        super.onPause()
        // The hook runs before usrVisible turns false, so it still sees the fragment as visible.
        onUserInvisible()
        usrVisible = false
    }

    override fun onResume() {
        super.onResume()
        usrVisible = true
        // First resume: lazy load, flag cleared; second resume: onUserVisible instead.
        if (isFirstVisible) {
            onInitLazyData()
            isFirstVisible = false
        } else {
            onUserVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shouldEvent()
        onInitFastData()
    }

    protected abstract fun getLayoutId(): Int

    /**
     * 快速加载的关键数据
     */
    protected abstract fun onInitFastData()

    /**
     * 懒加载非关键数据
     */
    protected abstract fun onInitLazyData()


    open fun onUserVisible() {}
    open fun onUserInvisible() {}

    open fun shouldEvent(): Boolean = false
}
