/*
 * WindowManager decorator that tells an OnWindowListener about every add, remove and layout update
 * before passing the call to the wrapped manager; the other calls are forwarded unchanged. Both
 * removeView and removeViewImmediate report onRemove. The listener must not be null, since those
 * calls use it without a check.
 */
package com.welnotix.android.utils;

import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class HookWindowManager implements WindowManager
{

	public interface OnWindowListener
	{

		void onAdd(View view, ViewGroup.LayoutParams params);

		void onRemove(View view);

		void updateViewLayout(View view, ViewGroup.LayoutParams params);

        /**
         * Not invoked by this class; only code that installs the wrapper can report a failure
         * here.
         */
        void hookFailed(Exception e);

    }

	WindowManager delegate;
	OnWindowListener listener;

	public HookWindowManager(WindowManager delegate, OnWindowListener listener)
	{
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public void addView(View view, ViewGroup.LayoutParams params)
	{
		// The listener runs before the delegate, so if the delegate throws, the listener has
		// already recorded the view.
		listener.onAdd(view, params);
		delegate.addView(view, params);
	}

	@Override
	public Display getDefaultDisplay()
	{
		return delegate.getDefaultDisplay();
	}

	@Override
	public void removeView(View view)
	{
		listener.onRemove(view);
		delegate.removeView(view);
	}

	@Override
	public void removeViewImmediate(View view)
	{
		listener.onRemove(view);
		delegate.removeViewImmediate(view);
	}

	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params)
	{
		listener.updateViewLayout(view, params);
		delegate.updateViewLayout(view, params);
	}

	@Override
	public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId)
	{
		delegate.requestAppKeyboardShortcuts(receiver, deviceId);
	}

	@Override
	public Region getCurrentImeTouchRegion()
	{
		return delegate.getCurrentImeTouchRegion();
	}

}
