/*
 * Binds DetectFragment's layout views to its fields and wires the link, scan and new-BLE buttons
 * to the fragment's click methods. Each view is looked up in source as a required view, and each
 * button gets a debouncing click listener. The returned unbinder keeps the three button views so
 * that unbind can clear their listeners and null the fragment's view fields. Unbinding works once;
 * a second call throws.
 */
package com.garvivex.newyadeatest.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.garvivex.newyadeatest.R;

public class DetectFragment$$ViewBinder<T extends DetectFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // createUnbinder is a protected hook, so a subclass can supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is used in the error message if the view is missing from the layout.
    view = finder.findRequiredView(source, R.id.link_btn, "field 'linkBtn' and method 'onClickLink'");
    // The same view serves both the linkBtn field and the click binding, so it is cast once and
    // also kept on the unbinder.
    target.linkBtn = finder.castView(view, R.id.link_btn, "field 'linkBtn'");
    unbinder.linkBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickLink();
      }
    });
    view = finder.findRequiredView(source, R.id.code_text, "field 'code'");
    target.code = finder.castView(view, R.id.code_text, "field 'code'");
    view = finder.findRequiredView(source, R.id.address_text, "field 'address'");
    target.address = finder.castView(view, R.id.address_text, "field 'address'");
    view = finder.findRequiredView(source, R.id.sound_code_text, "field 'soundCode'");
    target.soundCode = finder.castView(view, R.id.sound_code_text, "field 'soundCode'");
    // The scan and new-BLE buttons have no fields, only click bindings, so the unbinder holds
    // their views solely to clear the listeners later.
    view = finder.findRequiredView(source, R.id.scan_vin_btn, "method 'onClickScan'");
    unbinder.scanVinBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickScan();
      }
    });
    view = finder.findRequiredView(source, R.id.new_ble_btn, "method 'onClickJumpToBle'");
    unbinder.newBleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickJumpToBle();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.garvivex.newyadeatest.fragment.DetectFragment> implements Unbinder {
    private T target;

    View linkBtnView;

    View scanVinBtnView;

    View newBleBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call is what makes a repeated unbind hit the
     * IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Protected, so a subclass can extend the cleanup. It clears all three listeners and all four
     * fields that bind set.
     */
    protected void unbind(final T target) {
      linkBtnView.setOnClickListener(null);
      target.linkBtn = null;
      target.code = null;
      target.address = null;
      target.soundCode = null;
      scanVinBtnView.setOnClickListener(null);
      newBleBtnView.setOnClickListener(null);
    }
  }
}
