/*
 * Wires RebindFragment's views and click handlers for ButterKnife. bind looks up each required
 * view by id in the given source through the Finder, casts it into the matching fragment field,
 * and attaches a debouncing click listener that forwards to the fragment's handler. Every view
 * that gets a listener is also kept in the InnerUnbinder that bind returns, so unbind can later
 * detach those listeners and null the fragment's view fields. bind must run before unbind, and
 * unbind may run only once per bind.
 */
package com.garvivex.newyadeatest.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.garvivex.newyadeatest.R;

public class RebindFragment$$ViewBinder<T extends RebindFragment> implements ViewBinder<T> {
  /**
   * The description string passed to each lookup appears only in the Finder's error when a
   * required view is missing from the layout. The single local view variable is reused for each id
   * in turn.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.scan_vin_btn, "field 'mBtnScanVin' and method 'onScanVin'");
    target.mBtnScanVin = finder.castView(view, R.id.scan_vin_btn, "field 'mBtnScanVin'");
    // Stored so unbind can remove this listener, since the fragment field itself is nulled there.
    unbinder.scanVinView = view;
    // DebouncingOnClickListener drops a click that arrives straight after another, so a rapid
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanVin();
      }
    });
    view = finder.findRequiredView(source, R.id.scan_gps_btn, "field 'mBtnScanGps' and method 'onScanGps'");
    target.mBtnScanGps = finder.castView(view, R.id.scan_gps_btn, "field 'mBtnScanGps'");
    unbinder.scanGpsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanGps();
      }
    });
    view = finder.findRequiredView(source, R.id.gps_code_text, "field 'mEtGpsCode'");
    target.mEtGpsCode = finder.castView(view, R.id.gps_code_text, "field 'mEtGpsCode'");
    view = finder.findRequiredView(source, R.id.car_message_content, "field 'mCarMessage'");
    target.mCarMessage = finder.castView(view, R.id.car_message_content, "field 'mCarMessage'");
    view = finder.findRequiredView(source, R.id.sn_text, "field 'mSnId'");
    target.mSnId = finder.castView(view, R.id.sn_text, "field 'mSnId'");
    view = finder.findRequiredView(source, R.id.compare_result_txt, "field 'mCompareResult'");
    target.mCompareResult = finder.castView(view, R.id.compare_result_txt, "field 'mCompareResult'");
    view = finder.findRequiredView(source, R.id.input_vin_txt, "field 'inputVin'");
    target.inputVin = finder.castView(view, R.id.input_vin_txt, "field 'inputVin'");
    view = finder.findRequiredView(source, R.id.input_gps_txt, "field 'inputGps'");
    target.inputGps = finder.castView(view, R.id.input_gps_txt, "field 'inputGps'");
    // The remaining buttons are bound for their click handlers only. The fragment has no field for
    // them, so the unbinder holds the only reference used to clear their listeners.
    view = finder.findRequiredView(source, R.id.scan_sn_btn, "method 'onScanSn'");
    unbinder.scanSnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanSn();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_compare, "method 'onCompare'");
    unbinder.compareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompare();
      }
    });
    view = finder.findRequiredView(source, R.id.get_car_message_btn, "method 'onClickCarMessage'");
    unbinder.carMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCarMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.input_vin_btn, "method 'onClickInputVin'");
    unbinder.inputVinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInputVin();
      }
    });
    view = finder.findRequiredView(source, R.id.input_gps_btn, "method 'onClickInputGps'");
    unbinder.inputGpsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInputGps();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_fix, "method 'onFix'");
    unbinder.fixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFix();
      }
    });
    return unbinder;
  }

  /**
   * Overridable hook that supplies the unbinder bind fills with the views that received listeners.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the eight views that got click listeners. The view fields are
   * package-private so bind can fill them directly.
   */
  protected static class InnerUnbinder<T extends RebindFragment> implements Unbinder {
    private T target;

    View scanVinView;

    View scanGpsView;

    View scanSnView;

    View compareView;

    View carMessageView;

    View inputVinButtonView;

    View inputGpsButtonView;

    View fixView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Because target is nulled after the first call, a second unbind fails here instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the listener on every view bind gave one and nulls every fragment field bind set, so
     * the fragment keeps no bound views afterwards.
     */
    protected void unbind(T target) {
      scanVinView.setOnClickListener(null);
      target.mBtnScanVin = null;
      scanGpsView.setOnClickListener(null);
      target.mBtnScanGps = null;
      target.mEtGpsCode = null;
      target.mCarMessage = null;
      target.mSnId = null;
      target.mCompareResult = null;
      target.inputVin = null;
      target.inputGps = null;
      scanSnView.setOnClickListener(null);
      compareView.setOnClickListener(null);
      carMessageView.setOnClickListener(null);
      inputVinButtonView.setOnClickListener(null);
      inputGpsButtonView.setOnClickListener(null);
      fixView.setOnClickListener(null);
    }
  }
}
