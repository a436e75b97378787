/*
 * Looks up WatchSettingsFragment's views in the inflated layout, stores them in the fragment's
 * fields and attaches listeners that forward switch changes and clicks to the fragment's handler
 * methods. Each view that gets a listener is also kept in a private field here, so unbind() can
 * detach that listener later. unbind() also nulls every fragment field. The constructor must run
 * after the layout is inflated, and unbind() must run once, before the fragment drops its views.
 */
package com.ralsato.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.sevenheaven.segmentcontrol.SegmentControl;

/**
 * Binds WatchSettingsFragment's views and wires its switches and buttons to the handlers. The
 * views the fragment marks optional may be absent from the layout; their fields are then null and
 * no listener is set.
 */
public class WatchSettingsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind() clears it, which is how a second unbind() is detected.
   */
  private WatchSettingsFragment target;

  /**
   * Views that got a listener, kept only so unbind() can remove it; those found with findViewById
   * stay null when the layout lacks them.
   */
  private View viewDaytimeOnly;

  private View viewSwitchActiveTracking;

  private View viewTurboMode;

  private View viewMuteRinger;

  private View viewSwitchEnableGames;

  private View viewBtnFactoryReset;

  private View viewTurnFilipOff;

  private View viewButtonFindWatch;

  /**
   * Required lookups fail at once with an exception naming the field (and method), so a layout
   * missing a view breaks on binding rather than later on use.
   */
  @UiThread
  public WatchSettingsFragment_ViewBinding(final WatchSettingsFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Optional lookups return null when the id is absent, so the fragment must check these two
    // fields before use; a view that is present but of the wrong type still throws.
    target.buttonAutomaticUpdates = Utils.findOptionalViewAsType(source, R.id.automatic_updates, "field 'buttonAutomaticUpdates'", Switch.class);
    target.segmentControlUpdateFrequency = Utils.findOptionalViewAsType(source, R.id.automatic_updates_frequency, "field 'segmentControlUpdateFrequency'", SegmentControl.class);
    // Held as a plain ViewGroup, so any layout container type passes the cast.
    target.layout_ActivityBasedLocationUpdates = Utils.findRequiredViewAsType(source, R.id.Layout_ActivityBasedLocationUpdates, "field 'layout_ActivityBasedLocationUpdates'", ViewGroup.class);
    // Optional field and optional handler: both are skipped when the layout has no such switch.
    view = source.findViewById(R.id.daytime_only);
    target.buttonDaytimeOnly = Utils.castView(view, R.id.daytime_only, "field 'buttonDaytimeOnly'", Switch.class);
    if (view != null) {
      viewDaytimeOnly = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Called on every checked-state change, including ones made by setChecked from code, not
          // only on user taps.
          target.onDayTimeOnly(isChecked);
        }
      });
    }
    // The field is required, so the view is too, even though the handler is optional.
    view = Utils.findRequiredView(source, R.id.SwitchActiveTracking, "field 'buttonActiveTracking' and method 'onActiveTracking'");
    // castView narrows the view already found, so the field and the listener share one instance.
    target.buttonActiveTracking = Utils.castView(view, R.id.SwitchActiveTracking, "field 'buttonActiveTracking'", Switch.class);
    // Stored only after findRequiredView succeeded, so it is never null when unbind() runs.
    viewSwitchActiveTracking = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onActiveTracking(isChecked);
      }
    });
    // Same optional pattern as daytime_only: no view means a null field, no listener and nothing
    // to detach.
    view = source.findViewById(R.id.turbo_mode);
    target.buttonTurboMode = Utils.castView(view, R.id.turbo_mode, "field 'buttonTurboMode'", Switch.class);
    if (view != null) {
      viewTurboMode = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onTurboMode(isChecked);
        }
      });
    }
    // Also optional; a missing mute_ringer switch leaves buttonMuteRinger null.
    view = source.findViewById(R.id.mute_ringer);
    target.buttonMuteRinger = Utils.castView(view, R.id.mute_ringer, "field 'buttonMuteRinger'", Switch.class);
    if (view != null) {
      viewMuteRinger = view;
      ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onMuteRinger(isChecked);
        }
      });
    }
    // Its listener is set by the fragment itself once the settings are loaded.
    target.buttonEnableSafetyZoneSettings = Utils.findRequiredViewAsType(source, R.id.SwitchEnableSafetyZoneSettings, "field 'buttonEnableSafetyZoneSettings'", Switch.class);
    // Required: both the field and onEnableGames depend on this switch.
    view = Utils.findRequiredView(source, R.id.SwitchEnableGames, "field 'buttonEnableGames' and method 'onEnableGames'");
    target.buttonEnableGames = Utils.castView(view, R.id.SwitchEnableGames, "field 'buttonEnableGames'", Switch.class);
    viewSwitchEnableGames = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onEnableGames(isChecked);
      }
    });
    // The time pickers and textDailyFromTo are required plain fields and get no listener here.
    target.mtpFrom = Utils.findRequiredViewAsType(source, R.id.timePickerFrom, "field 'mtpFrom'", TimePicker.class);
    target.mtpTo = Utils.findRequiredViewAsType(source, R.id.timePickerTo, "field 'mtpTo'", TimePicker.class);
    target.textDailyFromTo = Utils.findRequiredViewAsType(source, R.id.textviewDailyFromTo, "field 'textDailyFromTo'", TextView.class);
    // The three information icons are required lookups; this binding sets no click listener on
    // them.
    target.imageViewInformation = Utils.findRequiredViewAsType(source, R.id.ImageView_Information, "field 'imageViewInformation'", ImageView.class);
    target.imageViewInformationActive = Utils.findRequiredViewAsType(source, R.id.ImageView_Information_Active, "field 'imageViewInformationActive'", ImageView.class);
    target.imageViewInformationEnableSafetyZoneSettings = Utils.findRequiredViewAsType(source, R.id.ImageView_Information_EnableSafetyZoneSettings, "field 'imageViewInformationEnableSafetyZoneSettings'", ImageView.class);
    // The field is nullable but the click handler is required, so the view must be present.
    view = Utils.findRequiredView(source, R.id.btn_factory_reset, "field 'btnFactoryReset' and method 'handleFactoryReset'");
    // Cast to LinearLayout, since the whole row takes the click; a view of another type throws
    // here.
    target.btnFactoryReset = Utils.castView(view, R.id.btn_factory_reset, "field 'btnFactoryReset'", LinearLayout.class);
    viewBtnFactoryReset = view;
    // Butter Knife's debouncing listener ignores further clicks on any debounced view until the
    // main thread has run a posted reset, so a quick double tap calls handleFactoryReset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleFactoryReset();
      }
    });
    // Wired like the factory-reset row: a required view, a LinearLayout field and a debounced
    // click to handleTurnFilipOff.
    view = Utils.findRequiredView(source, R.id.turn_filip_off, "field 'buttonTurnFilipOff' and method 'handleTurnFilipOff'");
    target.buttonTurnFilipOff = Utils.castView(view, R.id.turn_filip_off, "field 'buttonTurnFilipOff'", LinearLayout.class);
    viewTurnFilipOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleTurnFilipOff();
      }
    });
    // The remaining text views are required lookups with no listener.
    target.textGuest = Utils.findRequiredViewAsType(source, R.id.text_warning_guest, "field 'textGuest'", TextView.class);
    target.textFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'textFirmwareVersion'", TextView.class);
    target.textFirmwareVersionLabel = Utils.findRequiredViewAsType(source, R.id.firmware_version_text, "field 'textFirmwareVersionLabel'", TextView.class);
    target.turnOffTextView = Utils.findRequiredViewAsType(source, R.id.watch_settings_turn_off_label_tv, "field 'turnOffTextView'", TextView.class);
    target.textImei = Utils.findRequiredViewAsType(source, R.id.text_imei, "field 'textImei'", TextView.class);
    target.textwatch_phone_number = Utils.findRequiredViewAsType(source, R.id.watch_phone_number, "field 'textwatch_phone_number'", TextView.class);
    // Optional handler with no field: wired only when the layout has the button.
    view = source.findViewById(R.id.ButtonFindWatch);
    // Without the view, viewButtonFindWatch stays null and unbind() skips it.
    if (view != null) {
      viewButtonFindWatch = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.handleFindWatch();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // Takes the target into a local so this.target can be cleared before the fields, marking the
    // binding as released.
    WatchSettingsFragment target = this.target;
    // A second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the detached view tree be collected while the fragment lives
    // on; the fragment must not touch these fields after unbind().
    target.toolbar = null;
    target.buttonAutomaticUpdates = null;
    target.segmentControlUpdateFrequency = null;
    target.layout_ActivityBasedLocationUpdates = null;
    target.buttonDaytimeOnly = null;
    target.buttonActiveTracking = null;
    target.buttonTurboMode = null;
    target.buttonMuteRinger = null;
    target.buttonEnableSafetyZoneSettings = null;
    target.buttonEnableGames = null;
    target.mtpFrom = null;
    target.mtpTo = null;
    target.textDailyFromTo = null;
    target.imageViewInformation = null;
    target.imageViewInformationActive = null;
    target.imageViewInformationEnableSafetyZoneSettings = null;
    target.btnFactoryReset = null;
    target.buttonTurnFilipOff = null;
    target.textGuest = null;
    target.textFirmwareVersion = null;
    target.textFirmwareVersionLabel = null;
    target.turnOffTextView = null;
    target.textImei = null;
    target.textwatch_phone_number = null;

    // Listeners hold target, so they are detached; optional views are checked for null first.
    if (viewDaytimeOnly != null) {
      ((CompoundButton) viewDaytimeOnly).setOnCheckedChangeListener(null);
      viewDaytimeOnly = null;
    }
    ((CompoundButton) viewSwitchActiveTracking).setOnCheckedChangeListener(null);
    viewSwitchActiveTracking = null;
    if (viewTurboMode != null) {
      ((CompoundButton) viewTurboMode).setOnCheckedChangeListener(null);
      viewTurboMode = null;
    }
    if (viewMuteRinger != null) {
      ((CompoundButton) viewMuteRinger).setOnCheckedChangeListener(null);
      viewMuteRinger = null;
    }
    ((CompoundButton) viewSwitchEnableGames).setOnCheckedChangeListener(null);
    viewSwitchEnableGames = null;
    // Click rows are cleared the same way, with setOnClickListener(null).
    viewBtnFactoryReset.setOnClickListener(null);
    viewBtnFactoryReset = null;
    viewTurnFilipOff.setOnClickListener(null);
    viewTurnFilipOff = null;
    // Null when the layout had no ButtonFindWatch, so nothing was wired.
    if (viewButtonFindWatch != null) {
      viewButtonFindWatch.setOnClickListener(null);
      viewButtonFindWatch = null;
    }
  }
}
