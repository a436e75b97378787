/*
 * Connects a MapActivity to its layout by finding each required view under a root view and storing
 * it in the activity's fields. It also attaches debounced click listeners that call the activity's
 * handler methods, and loads two drawables. The views that carry listeners are also kept in this
 * object so that unbind can later detach those listeners. unbind nulls the activity's view fields
 * and releases the stored views, and may run only once; a second call throws.
 */
package com.ralsato.ui.map;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;
import com.slidinglayer.SlidingLayer;

public class MapActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs, and also serves as the marker that tells unbind whether it has already
   * run.
   */
  private MapActivity target;

  /**
   * Each of these six fields keeps one view that received a click listener, so unbind can set its
   * listener to null. Four of those views are also fields on the target; two are bound for their
   * handler only.
   */
  private View view2131362101;

  private View view2131362104;

  private View view2131361801;

  private View view2131362109;

  private View view2131362094;

  private View view2131362100;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs or the required lookups fail.
   */
  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    // Scratch variable for each view that gets a listener: it is found once as a plain View, then
    // cast for the field where there is one, and stored for unbind.
    View view;
    target.statusCardLayer = Utils.findRequiredViewAsType(source, R.id.sliding_layer_profile, "field 'statusCardLayer'", SlidingLayer.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.button_expand_reduce, "field 'buttonExpandReduce' and method 'onExpandReduceClick'");
    target.buttonExpandReduce = Utils.castView(view, R.id.button_expand_reduce, "field 'buttonExpandReduce'", ImageButton.class);
    view2131362101 = view;
    // The debouncing listener drops a click that arrives before it has been re-enabled after the
    // previous one, so a fast double tap calls onExpandReduceClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler is called on the captured constructor argument, not on this.target, so it
        // stays reachable until unbind removes the listener.
        target.onExpandReduceClick();
      }
    });
    target.mlayout_multiple_view = Utils.findRequiredViewAsType(source, R.id.layout_multiple_view, "field 'mlayout_multiple_view'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_map_childs, "field 'buttonMapChilds' and method 'onMapChilds'");
    target.buttonMapChilds = Utils.castView(view, R.id.button_map_childs, "field 'buttonMapChilds'", ImageButton.class);
    view2131362104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapChilds();
      }
    });
    target.mLayout_Infos_Watch = Utils.findRequiredViewAsType(source, R.id.layout_infos_watch, "field 'mLayout_Infos_Watch'", RelativeLayout.class);
    target.mChildName = Utils.findRequiredViewAsType(source, R.id.childName, "field 'mChildName'", TextView.class);
    target.mDevice_BatteryLevel_gps_date = Utils.findRequiredViewAsType(source, R.id.device_batteryLevel_gps_date, "field 'mDevice_BatteryLevel_gps_date'", TextView.class);
    target.mDevice_Address = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'mDevice_Address'", TextView.class);
    target.mDevice_City_State = Utils.findRequiredViewAsType(source, R.id.device_city_state, "field 'mDevice_City_State'", TextView.class);
    target.mDevice_Gps_Accuracy = Utils.findRequiredViewAsType(source, R.id.device_gps_accuracy, "field 'mDevice_Gps_Accuracy'", TextView.class);
    target.m_Device_SourceType = Utils.findRequiredViewAsType(source, R.id.device_sourceType, "field 'm_Device_SourceType'", ImageView.class);
    target.mLayout_Device_GPS = Utils.findRequiredViewAsType(source, R.id.layout_device_gps, "field 'mLayout_Device_GPS'", LinearLayout.class);
    target.mLayout_InfoBar = Utils.findRequiredViewAsType(source, R.id.layout_infos_bar, "field 'mLayout_InfoBar'", LinearLayout.class);
    target.mLayout_txt_bar = Utils.findRequiredViewAsType(source, R.id.layout_txt_bar, "field 'mLayout_txt_bar'", LinearLayout.class);
    target.txtInfosBar = Utils.findRequiredViewAsType(source, R.id.txt_infos_bar, "field 'txtInfosBar'", TextView.class);
    target.iconInformation = Utils.findRequiredViewAsType(source, R.id.icon_information, "field 'iconInformation'", ImageView.class);
    target.mLayout_Child_Bar = Utils.findRequiredViewAsType(source, R.id.Layout_child_bar, "field 'mLayout_Child_Bar'", RelativeLayout.class);
    target.mLayoutMapView = Utils.findRequiredViewAsType(source, R.id.LayoutMapView, "field 'mLayoutMapView'", RelativeLayout.class);
    target.mLayoutWelcomeAndFamily = Utils.findRequiredViewAsType(source, R.id.LayoutWelcomeAndFamily, "field 'mLayoutWelcomeAndFamily'", RelativeLayout.class);
    target.mLayoutWelcomeTitle = Utils.findRequiredViewAsType(source, R.id.LayoutWelcomeTitle, "field 'mLayoutWelcomeTitle'", LinearLayout.class);
    target.mLayoutWelcomeInfos = Utils.findRequiredViewAsType(source, R.id.LayoutWelcomeInfos, "field 'mLayoutWelcomeInfos'", LinearLayout.class);
    target.mLayoutFamilyInfos = Utils.findRequiredViewAsType(source, R.id.LayoutFamilyInfos, "field 'mLayoutFamilyInfos'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.Button_Open_DashBoard, "field 'mButton_Open_DashBoard' and method 'onDashBoardClick'");
    target.mButton_Open_DashBoard = Utils.castView(view, R.id.Button_Open_DashBoard, "field 'mButton_Open_DashBoard'", ImageButton.class);
    view2131361801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDashBoardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_satellite_view, "field 'button_satellite_view' and method 'onSatelliteClick'");
    target.button_satellite_view = Utils.castView(view, R.id.button_satellite_view, "field 'button_satellite_view'", ImageButton.class);
    view2131362109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSatelliteClick();
      }
    });
    // This view is bound only for its click handler and gets no field on the target. It is kept
    // here solely so its listener can be cleared.
    view = Utils.findRequiredView(source, R.id.ImageView_AddWatch, "method 'onAddWatchClicked'");
    view2131362094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddWatchClicked();
      }
    });
    // The center-map view follows the same pattern as the add-watch view: it has no field on the
    // target and is stored only so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.button_center_map, "method 'onCenterMap'");
    view2131362100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCenterMap();
      }
    });

    // Drawables are loaded through the source view's context; for the one-argument constructor
    // that is the activity window's context. ContextCompat picks the getDrawable variant suited to
    // the running API level.
    Context context = source.getContext();
    target.startRefreshDevice = ContextCompat.getDrawable(context, R.drawable.device_refresh);
    target.stopRefreshDevice = ContextCompat.getDrawable(context, R.drawable.ic_refresh_device);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local and nulls the field before clearing anything, so a second unbind
    // hits the null check and throws instead of running again.
    MapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusCardLayer = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.buttonExpandReduce = null;
    target.mlayout_multiple_view = null;
    target.buttonMapChilds = null;
    target.mLayout_Infos_Watch = null;
    target.mChildName = null;
    target.mDevice_BatteryLevel_gps_date = null;
    target.mDevice_Address = null;
    target.mDevice_City_State = null;
    target.mDevice_Gps_Accuracy = null;
    target.m_Device_SourceType = null;
    target.mLayout_Device_GPS = null;
    target.mLayout_InfoBar = null;
    target.mLayout_txt_bar = null;
    target.txtInfosBar = null;
    target.iconInformation = null;
    target.mLayout_Child_Bar = null;
    target.mLayoutMapView = null;
    target.mLayoutWelcomeAndFamily = null;
    target.mLayoutWelcomeTitle = null;
    target.mLayoutWelcomeInfos = null;
    target.mLayoutFamilyInfos = null;
    target.mButton_Open_DashBoard = null;
    target.button_satellite_view = null;

    // Each listener is set to null before its stored view is released, so the anonymous listeners,
    // which capture the activity, are no longer reachable from those views.
    view2131362101.setOnClickListener(null);
    view2131362101 = null;
    view2131362104.setOnClickListener(null);
    view2131362104 = null;
    view2131361801.setOnClickListener(null);
    view2131361801 = null;
    view2131362109.setOnClickListener(null);
    view2131362109 = null;
    view2131362094.setOnClickListener(null);
    view2131362094 = null;
    view2131362100.setOnClickListener(null);
    view2131362100 = null;
  }
}
