/*
 * Connects LoginActivity's views and button clicks for Butter Knife. bind looks up each required
 * view by id and stores the two EditTexts and the version TextView on the target. It then attaches
 * debounced click listeners that call onLogin and onResetPassword. The InnerUnbinder it returns
 * keeps both button views, so unbind can later null the target's fields and detach those
 * listeners, once per bind.
 */
package com.garvivex.newyadeatest;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {


  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so each button view can be recorded on it as soon as that
    // button is wired.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_login_password, "field 'mEtPassword'");
    target.mEtPassword = finder.castView(view, R.id.edit_text_login_password, "field 'mEtPassword'");
    view = finder.findRequiredView(source, R.id.edit_text_login_user_name, "field 'mEtUsername'");
    target.mEtUsername = finder.castView(view, R.id.edit_text_login_user_name, "field 'mEtUsername'");
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    view = finder.findRequiredView(source, R.id.button_login, "method 'onLogin'");
    unbinder.viewLogin = view;
    // Butter Knife's debouncing listener drops further clicks until it re-enables itself, so a
    // quick double tap calls onLogin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.button_login_reset, "method 'onResetPassword'");
    unbinder.viewResetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPassword();
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    private T target;

    View viewLogin;
    View viewResetPassword;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Setting target to null after the first call makes a second unbind throw instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mEtPassword = null;
      target.mEtUsername = null;
      target.version = null;

      // Clearing the listeners drops the anonymous listeners, and with them their reference to the
      // target activity.
      viewLogin.setOnClickListener(null);
      viewResetPassword.setOnClickListener(null);
    }
  }
}
