/*
 * Wraps the process Instrumentation to hold back intent extras for activities in one fixed package
 * and to add saved-state handling around activity lifecycle calls. startActivityProxy stores the
 * extras in savedExtras and starts the activity with a stripped intent. newActivity or
 * callActivityOnNewIntent then puts the extras back into the intent the platform delivers, so a
 * start must come before the matching creation, and only one bundle is pending at a time.
 * SaveBundleHelper runs around save, create and destroy, and a missing-WebView exception during
 * create or pause is turned into a toast.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.welnotix.android.Application;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.SaveBundleHelper;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstrumentationProxy extends Instrumentation {
	
	/**
	 * Receives execStartActivity, newActivity, callActivityOnNewIntent and
	 * callActivityOnSaveInstanceState. The other overrides go through super instead.
	 */
	private Instrumentation wrapped;
	private final SaveBundleHelper saveBundleHelper;
	
	/**
	 * Holds the extras of the latest start to the fixed package. A second such start before
	 * creation overwrites them.
	 */
	private Bundle savedExtras;
	
	public InstrumentationProxy(Instrumentation wrappedInst) {
		this.wrapped = wrappedInst;
		 saveBundleHelper = new SaveBundleHelper(Application.baseContext);
		 saveBundleHelper.init();
	}
	
	public ActivityResult startActivityProxy(Context who, IBinder contextThread,
			IBinder token, Activity target, Intent intent, int requestCode,
			Bundle options) {
		try {
			Intent proxyIntent = intent;
			Bundle extras = intent.getExtras();
			// Extras for the target package are held back and restored when the activity is created
			if (extras != null && isTargetPackage(intent)) {
				savedExtras = new Bundle(extras);
				// The replacement copies only action, data, component and flags, so categories,
				// type and any other fields of the original intent are not carried over.
				proxyIntent = new Intent();
				proxyIntent.setAction(intent.getAction());
				proxyIntent.setData(intent.getData());
				proxyIntent.setComponent(intent.getComponent());
				proxyIntent.setFlags(intent.getFlags());
			}
			// The method is looked up by reflection on every start. A start error raised by the
			// platform is rethrown; any other failure is logged and null is returned.
			Method execStartActivity = Instrumentation.class.getDeclaredMethod(
					"execStartActivity", Context.class, IBinder.class,
					IBinder.class, Activity.class, Intent.class, int.class,
					Bundle.class);
			return (ActivityResult) execStartActivity.invoke(wrapped, who,
					contextThread, token, target, proxyIntent, requestCode,
					options);
		} catch (NoSuchMethodException e) {
			LogUtils.logException("exceptionStackTrace", e, true);
		} catch (IllegalAccessException e) {
			LogUtils.logException("exceptionStackTrace", e, true);
		} catch (InvocationTargetException e) {
			LogUtils.logException("exceptionStackTrace", e, true);
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
		} catch (Exception e) {
			LogUtils.logException("exceptionStackTrace", e, true);
		}

		return null;
	}
	@Override
	public void callActivityOnCreate(Activity activity, Bundle icicle) {
		// The helper runs before super, so whatever it applies to the activity or bundle is in
		// place when onCreate executes.
		saveBundleHelper.restoreState(activity, icicle);
		try {
			super.callActivityOnCreate(activity, icicle);
		} catch (Exception e) {
			if (!handleWebViewMissing(e)) {
				throw e;
			}
		}
	}

	private boolean handleWebViewMissing(Exception e) {
		Class<?> clazz = e.getClass();
		// The exception is matched by class name because its type is not referenced directly. A
		// match shows a toast and lets the lifecycle call end without rethrowing.
		if (clazz.getName().contains(
				"MissingWebViewPackageException")) {
			PromptUtils.showToast("当前系统WebView不可用，请检查WebView是否已安装");
			return true;
		}
		return false;
	}

	@Override
	public void callActivityOnDestroy(Activity activity) {
		super.callActivityOnDestroy(activity);
		saveBundleHelper.clearState(activity);
	}

	@Override
	public void callActivityOnNewIntent(Activity activity, Intent intent) {
		restoreExtras(intent);
		wrapped.callActivityOnNewIntent(activity, intent);
	}

	@Override
	public void callActivityOnPause(Activity activity) {
		try {
			super.callActivityOnPause(activity);
		} catch (Exception e) {
			if (!handleWebViewMissing(e)) {
				throw e;
			}
		}
	}
	
	@Override
	public void callActivityOnSaveInstanceState(Activity activity,
			Bundle outState) {
		wrapped.callActivityOnSaveInstanceState(activity, outState);
		// Runs after the wrapped call, so the helper sees outState as the activity left it.
		saveBundleHelper.saveState(activity, outState);
	}


	@Override
	public Activity newActivity(ClassLoader cl, String className, Intent intent)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		Activity activity;
		restoreExtras(intent);
		activity = wrapped.newActivity(cl, className, intent);
		return activity;
	}

	private boolean isTargetPackage(Intent intent) {
		ComponentName cn = intent.getComponent();
		return (cn == null) ? false : "com.zallevan.android".equals(cn
				.getPackageName());
	}

	private void restoreExtras(Intent intent) {
		// Each saved bundle is applied once and then dropped, so a later intent to the package
		// gets no stale extras.
		if (savedExtras != null && isTargetPackage(intent)) {
			intent.putExtras(savedExtras);
			savedExtras = null;
		}
	}

}
