/*
 * Connects VeriyPhoneActivity to its layout. It looks up the five views by id, assigns the four
 * annotated fields, and attaches debounced click listeners that call onNext,
 * showPhonePrefixDialog, clearInput or close. It keeps each clicked view so that unbind can detach
 * the listeners and null the activity's fields, and it refuses a second unbind.
 */
package com.welnotix.android.activity.user.account;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class VeriyPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as already cleared.
   */
  private VeriyPhoneActivity target;

  private View inputClearView;

  private View closeBtnView;

  private View nextBtnView;

  private View prefixTvView;

  private View skipBtnView;

  @UiThread
  public VeriyPhoneActivity_ViewBinding(VeriyPhoneActivity target) {
    // Searches the window's decor view, so the content view must already be set, as onCreate does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VeriyPhoneActivity_ViewBinding(final VeriyPhoneActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails at once, with the quoted field and method names in the error.
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'mNextBtn' and method 'onNext'");
    target.mNextBtn = Utils.castView(view, R.id.next_btn, "field 'mNextBtn'", RelativeLayout.class);
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNext(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.prefix_tv, "field 'mPrefixCodeTv' and method 'showPhonePrefixDialog'");
    target.mPrefixCodeTv = Utils.castView(view, R.id.prefix_tv, "field 'mPrefixCodeTv'", TextView.class);
    prefixTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPhonePrefixDialog(v);
      }
    });
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.login_phone_number, "field 'mPhoneEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.input_clear, "field 'mInputClearBt' and method 'clearInput'");
    target.mInputClearBt = view;
    inputClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearInput(v);
      }
    });
    // Close and skip only carry click handlers, so no activity field is assigned for them.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'close'");
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_btn, "method 'close'");
    skipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VeriyPhoneActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextBtn = null;
    target.mPrefixCodeTv = null;
    target.mPhoneEditText = null;
    target.mInputClearBt = null;

    // The kept view references are what let each listener be detached here after the activity's
    // fields are cleared.
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
    prefixTvView.setOnClickListener(null);
    prefixTvView = null;
    inputClearView.setOnClickListener(null);
    inputClearView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
    skipBtnView.setOnClickListener(null);
    skipBtnView = null;
  }
}
