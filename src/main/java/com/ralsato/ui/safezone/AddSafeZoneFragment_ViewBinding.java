/*
 * Binds the safe zone form's views into an AddSafeZoneFragment and routes three button clicks to
 * fragment methods. The constructor fills the fragment's fields from source. For each clickable
 * view it also keeps its own reference, because one of those views has no fragment field. unbind
 * nulls the fields and then detaches each listener through those references. target doubles as the
 * bound flag, so unbind works once and then throws.
 */
package com.ralsato.ui.safezone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andreabaccega.widget.FormEditText;
import com.google.android.gms.maps.MapView;
import com.ralsato.R;

public class AddSafeZoneFragment_ViewBinding implements Unbinder {
  private AddSafeZoneFragment target;

  /**
   * These references exist so unbind can remove listeners. quickTipCancelView is the only handle
   * on its button, since the fragment has no field for it.
   */
  private View satelliteBtnView;
  private View deleteBtnView;
  private View quickTipCancelView;

  @UiThread
  public AddSafeZoneFragment_ViewBinding(final AddSafeZoneFragment target, View source) {
    this.target = target;

    View view;
    target.linearLayoutSafeZone = Utils.findRequiredViewAsType(source, R.id.safe_zone_container, "field 'linearLayoutSafeZone'", LinearLayout.class);
    target.txtViewName = Utils.findRequiredViewAsType(source, R.id.safe_zone_name, "field 'txtViewName'", FormEditText.class);
    target.seekBarRadius = Utils.findRequiredViewAsType(source, R.id.safe_zone_radius, "field 'seekBarRadius'", SeekBar.class);
    target.switchActive = Utils.findRequiredViewAsType(source, R.id.safe_zone_active, "field 'switchActive'", Switch.class);
    // The description names both the field and the handler, so a missing view reports both in one
    // error. castView then checks that the same view is a Button, so the field and the listener
    // share a single lookup.
    view = Utils.findRequiredView(source, R.id.safe_zone_delete, "field 'btnDelete' and method 'handleDeleteButtonClick'");
    target.btnDelete = Utils.castView(view, R.id.safe_zone_delete, "field 'btnDelete'", Button.class);
    deleteBtnView = view;
    // The debouncing listener drops repeat clicks that arrive before its re-enable runs on the
    // main thread, so a double tap calls handleDeleteButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleDeleteButtonClick();
      }
    });
    target.txtguest_info = Utils.findRequiredViewAsType(source, R.id.safe_zone_guest_info, "field 'txtguest_info'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapView'", MapView.class);
    // Stored as a plain View with no type check, so any view type under this id is accepted.
    target.containerQuickTip = Utils.findRequiredView(source, R.id.quicktip, "field 'containerQuickTip'");
    target.txtQuicktip = Utils.findRequiredViewAsType(source, R.id.safe_zone_quicktip, "field 'txtQuicktip'", TextView.class);
    target.txtRadiusLabel = Utils.findRequiredViewAsType(source, R.id.safe_zone_radius_label, "field 'txtRadiusLabel'", TextView.class);
    target.viewProgressIndicator = Utils.findRequiredView(source, R.id.rl_progress, "field 'viewProgressIndicator'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.TextView_Title, "field 'txtTitle'", TextView.class);
    target.autoCompleteAddress = Utils.findRequiredViewAsType(source, R.id.auto_complete_textview, "field 'autoCompleteAddress'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.button_satellite_view, "field 'button_satellite_view' and method 'onSatelliteClick'");
    // The same pattern as the delete button: one lookup, then castView checks that the view is an
    // ImageButton before it is stored and given a listener.
    target.button_satellite_view = Utils.castView(view, R.id.button_satellite_view, "field 'button_satellite_view'", ImageButton.class);
    satelliteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSatelliteClick();
      }
    });
    // Only the listener is bound here. The handler takes no view argument, and the fragment gets
    // no field for this button.
    view = Utils.findRequiredView(source, R.id.quicktip_cancel, "method 'handleQuickTipCancel'");
    quickTipCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleQuickTipCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddSafeZoneFragment target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutSafeZone = null;
    target.txtViewName = null;
    target.seekBarRadius = null;
    target.switchActive = null;
    target.btnDelete = null;
    target.txtguest_info = null;
    target.mapView = null;
    target.containerQuickTip = null;
    target.txtQuicktip = null;
    target.txtRadiusLabel = null;
    target.viewProgressIndicator = null;
    target.toolbar = null;
    target.txtTitle = null;
    target.autoCompleteAddress = null;
    target.button_satellite_view = null;

    // Each anonymous listener captures target. Detaching them stops a late click from calling into
    // a fragment whose view fields were just nulled.
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    satelliteBtnView.setOnClickListener(null);
    satelliteBtnView = null;
    quickTipCancelView.setOnClickListener(null);
    quickTipCancelView = null;
  }
}
