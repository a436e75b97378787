/*
 * Looks up every view of the status card in an inflated layout, stores each one in a field of the
 * given StatusCardFragment, and routes taps on the five buttons and on the invalid-location
 * container to the fragment's handler methods. The constructor does all lookups and listener
 * wiring in one pass from the root view it is given. unbind() reverses that work: it nulls the
 * fragment's view fields, then detaches the six click listeners through the views kept in this
 * class. unbind() works once; a second call throws because the target has already been cleared.
 */
package com.ralsato.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class StatusCardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind() sets this to null, and a null here is how a
   * repeated unbind() is detected.
   */
  private StatusCardFragment target;

  /**
   * The views that received click listeners are kept here as well as in the fragment's fields,
   * because unbind() nulls the fragment's fields before it detaches the listeners and still needs
   * these views to do it.
   */
  private View boundBtnOneView;
  private View boundBtnTwoView;
  private View boundBtnThreeView;
  private View boundBtnFourView;
  private View boundBtnFiveView;
  private View boundInvalidContainerView;

  @UiThread
  public StatusCardFragment_ViewBinding(final StatusCardFragment target, View source) {
    this.target = target;

    target.txtLastUpdate = Utils.findRequiredViewAsType(source, R.id.device_last_update, "field 'txtLastUpdate'", TextView.class);
    target.txtBatteryLevel = Utils.findRequiredViewAsType(source, R.id.device_battery_level, "field 'txtBatteryLevel'", TextView.class);
    target.txtBatteryInd = Utils.findRequiredViewAsType(source, R.id.device_battery_indicator, "field 'txtBatteryInd'", TextView.class);
    target.txtAddrFreeForm = Utils.findRequiredViewAsType(source, R.id.address_free_form, "field 'txtAddrFreeForm'", TextView.class);
    target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.status_card_container, "field 'layoutToolbar'", LinearLayout.class);

    View view;
    // The view is found uncast first so the same reference can both be cast into btnOne and keep
    // the click listener; the other four buttons repeat this pattern with their own id and
    // handler.
    view = Utils.findRequiredView(source, R.id.button_one, "field 'btnOne' and method 'handleButtonOne'");
    target.btnOne = Utils.castView(view, R.id.button_one, "field 'btnOne'", ImageView.class);
    boundBtnOneView = view;
    // Butter Knife's DebouncingOnClickListener drops rapid repeat taps, and doClick forwards the
    // tapped view to the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleButtonOne(clicked);
      }
    });

    view = Utils.findRequiredView(source, R.id.button_two, "field 'btnTwo' and method 'handleButtonTwo'");
    target.btnTwo = Utils.castView(view, R.id.button_two, "field 'btnTwo'", ImageView.class);
    boundBtnTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleButtonTwo(clicked);
      }
    });

    view = Utils.findRequiredView(source, R.id.button_three, "field 'btnThree' and method 'handleButtonThree'");
    target.btnThree = Utils.castView(view, R.id.button_three, "field 'btnThree'", ImageView.class);
    boundBtnThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleButtonThree(clicked);
      }
    });

    view = Utils.findRequiredView(source, R.id.button_four, "field 'btnFour' and method 'handleButtonFour'");
    target.btnFour = Utils.castView(view, R.id.button_four, "field 'btnFour'", ImageView.class);
    boundBtnFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleButtonFour(clicked);
      }
    });

    view = Utils.findRequiredView(source, R.id.button_five, "field 'btnFive' and method 'handleButtonFive'");
    target.btnFive = Utils.castView(view, R.id.button_five, "field 'btnFive'", ImageView.class);
    boundBtnFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleButtonFive(clicked);
      }
    });

    // The labels, progress bar, button layouts, spacers and location-status views from here on are
    // plain field bindings, with no listeners attached.
    target.lblOne = Utils.findRequiredViewAsType(source, R.id.label_one, "field 'lblOne'", TextView.class);
    target.lblTwo = Utils.findRequiredViewAsType(source, R.id.label_two, "field 'lblTwo'", TextView.class);
    target.lblThree = Utils.findRequiredViewAsType(source, R.id.label_three, "field 'lblThree'", TextView.class);
    target.lblFour = Utils.findRequiredViewAsType(source, R.id.label_four, "field 'lblFour'", TextView.class);
    target.lblFive = Utils.findRequiredViewAsType(source, R.id.label_five, "field 'lblFive'", TextView.class);
    target.button_three_progress = Utils.findRequiredViewAsType(source, R.id.button_three_progress, "field 'button_three_progress'", ProgressBar.class);
    target.linearlOne = Utils.findRequiredViewAsType(source, R.id.layout_button_one, "field 'linearlOne'", ViewGroup.class);
    target.linearlTwo = Utils.findRequiredViewAsType(source, R.id.layout_button_two, "field 'linearlTwo'", ViewGroup.class);
    target.linearlThree = Utils.findRequiredViewAsType(source, R.id.layout_button_three, "field 'linearlThree'", ViewGroup.class);
    target.linearlFour = Utils.findRequiredViewAsType(source, R.id.layout_button_four, "field 'linearlFour'", ViewGroup.class);
    target.linearlFive = Utils.findRequiredViewAsType(source, R.id.layout_button_five, "field 'linearlFive'", ViewGroup.class);
    target.linearSpaceButtonTwo = Utils.findRequiredViewAsType(source, R.id.layout_space_button_two, "field 'linearSpaceButtonTwo'", LinearLayout.class);
    target.linearSpaceButtonThree = Utils.findRequiredViewAsType(source, R.id.layout_space_button_three, "field 'linearSpaceButtonThree'", LinearLayout.class);
    target.linearSpaceButtonFour = Utils.findRequiredViewAsType(source, R.id.layout_space_button_four, "field 'linearSpaceButtonFour'", LinearLayout.class);
    target.linearSpaceButtonFive = Utils.findRequiredViewAsType(source, R.id.layout_space_button_five, "field 'linearSpaceButtonFive'", LinearLayout.class);
    target.linearSpaceRight = Utils.findRequiredViewAsType(source, R.id.layout_space_button_right, "field 'linearSpaceRight'", LinearLayout.class);
    target.imgLocationSource = Utils.findRequiredViewAsType(source, R.id.device_location_source, "field 'imgLocationSource'", ImageView.class);
    target.txtInvalidLastUpdate = Utils.findRequiredViewAsType(source, R.id.device_invalid_last_update, "field 'txtInvalidLastUpdate'", TextView.class);
    target.txtDeviceAccuracy = Utils.findRequiredViewAsType(source, R.id.device_accuracy, "field 'txtDeviceAccuracy'", TextView.class);

    // The invalid-location container is stored as a plain View with no cast, and its handler takes
    // no argument, so the tapped view is not passed on.
    view = Utils.findRequiredView(source, R.id.device_location_source_invalid_container, "field 'viewInvalidContainer' and method 'handleUnavailable'");
    target.viewInvalidContainer = view;
    boundInvalidContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleUnavailable();
      }
    });

    // The valid-location container is also kept as a plain View; it has no click handler.
    target.viewValidContainer = Utils.findRequiredView(source, R.id.device_location_source_container, "field 'viewValidContainer'");
    target.mButtonCloseCard = Utils.findRequiredViewAsType(source, R.id.buttonCloseCard, "field 'mButtonCloseCard'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardFragment target = this.target;
    // A second unbind() ends here with an exception, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the binding counts as released even though the work below
    // follows.
    this.target = null;

    // Nulling these fields drops the fragment's references to the old views, so they are not held
    // after the binding is released.
    target.txtLastUpdate = null;
    target.txtBatteryLevel = null;
    target.txtBatteryInd = null;
    target.txtAddrFreeForm = null;
    target.layoutToolbar = null;
    target.btnOne = null;
    target.btnTwo = null;
    target.btnThree = null;
    target.btnFour = null;
    target.btnFive = null;
    target.lblOne = null;
    target.lblTwo = null;
    target.lblThree = null;
    target.lblFour = null;
    target.lblFive = null;
    target.button_three_progress = null;
    target.linearlOne = null;
    target.linearlTwo = null;
    target.linearlThree = null;
    target.linearlFour = null;
    target.linearlFive = null;
    target.linearSpaceButtonTwo = null;
    target.linearSpaceButtonThree = null;
    target.linearSpaceButtonFour = null;
    target.linearSpaceButtonFive = null;
    target.linearSpaceRight = null;
    target.imgLocationSource = null;
    target.txtInvalidLastUpdate = null;
    target.txtDeviceAccuracy = null;
    target.viewInvalidContainer = null;
    target.viewValidContainer = null;
    target.mButtonCloseCard = null;

    // Listeners are removed through the views saved in this class, since the fragment's button
    // fields are already null; each saved view is then cleared as well.
    boundBtnOneView.setOnClickListener(null);
    boundBtnOneView = null;
    boundBtnTwoView.setOnClickListener(null);
    boundBtnTwoView = null;
    boundBtnThreeView.setOnClickListener(null);
    boundBtnThreeView = null;
    boundBtnFourView.setOnClickListener(null);
    boundBtnFourView = null;
    boundBtnFiveView.setOnClickListener(null);
    boundBtnFiveView = null;
    // The invalid-location container is detached the same way as the five buttons.
    boundInvalidContainerView.setOnClickListener(null);
    boundInvalidContainerView = null;
  }
}
