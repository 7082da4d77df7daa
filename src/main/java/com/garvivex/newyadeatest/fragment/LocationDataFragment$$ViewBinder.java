/*
 * Wires the views of an inflated LocationDataFragment layout into the fragment's fields and routes
 * clicks on four buttons to its handler methods, then undoes both on unbind. bind looks up each
 * required view by id in source and assigns the six field views directly on the target. The four
 * clickable views are kept in an InnerUnbinder so that unbind can later detach their listeners.
 * The returned Unbinder may be called once; a second call throws.
 */
package com.garvivex.newyadeatest.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.amap.api.maps.MapView;
import com.garvivex.newyadeatest.R;

public class LocationDataFragment$$ViewBinder<T extends LocationDataFragment> implements ViewBinder<T> {
  /**
   * Each findRequiredView call passes the name of the field or method it serves, so an id missing
   * from the layout raises an error naming that member instead of failing later with a null view.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.sn_text, "field 'mSnId'");
    target.mSnId = finder.castView(view, R.id.sn_text, "field 'mSnId'");
    view = finder.findRequiredView(source, R.id.person_location, "field 'locationMap'");
    target.locationMap = finder.castView(view, R.id.person_location, "field 'locationMap'");
    view = finder.findRequiredView(source, R.id.location_now, "field 'locationNow'");
    target.locationNow = finder.castView(view, R.id.location_now, "field 'locationNow'");
    view = finder.findRequiredView(source, R.id.last_time, "field 'vehicleTime'");
    target.vehicleTime = finder.castView(view, R.id.last_time, "field 'vehicleTime'");
    view = finder.findRequiredView(source, R.id.gps_id, "field 'VehicleGps'");
    target.VehicleGps = finder.castView(view, R.id.gps_id, "field 'VehicleGps'");
    view = finder.findRequiredView(source, R.id.show_msg, "field 'show_msg'");
    target.show_msg = finder.castView(view, R.id.show_msg, "field 'show_msg'");
    // Clickable views go on the unbinder rather than the target, because the target has no field
    // for them and unbind needs them to clear their listeners.
    view = finder.findRequiredView(source, R.id.scan_sn_btn, "method 'onScanSn'");
    unbinder.scanSnBtn = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap starts the scanner once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScanSn();
      }
    });
    view = finder.findRequiredView(source, R.id.get_car_message_btn, "method 'onClickCarMessage'");
    unbinder.getCarMessageBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCarMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.get_car_message_error, "method 'onClickErrorMessage'");
    unbinder.getCarMessageError = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickErrorMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.show_location, "method 'onClickNow'");
    unbinder.showLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNow();
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate factory method so a subclass binder can supply its own InnerUnbinder
   * subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the click-bound views and the target until unbind; a null target marks the bindings as
   * already cleared.
   */
  protected static class InnerUnbinder<T extends LocationDataFragment> implements Unbinder {
    View scanSnBtn;

    View getCarMessageBtn;

    View getCarMessageError;

    View showLocation;

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the already-cleared check and the nulling of target always wrap whatever the
     * overridable unbind(T) does.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the view fields so the fragment no longer holds the old views, and removes the click
     * listeners, whose anonymous classes capture the target.
     */
    protected void unbind(T target) {
      target.mSnId = null;
      target.locationMap = null;
      target.locationNow = null;
      target.vehicleTime = null;
      target.VehicleGps = null;
      target.show_msg = null;
      scanSnBtn.setOnClickListener(null);
      getCarMessageBtn.setOnClickListener(null);
      getCarMessageError.setOnClickListener(null);
      showLocation.setOnClickListener(null);
    }
  }
}
