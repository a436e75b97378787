/*
 * Update screen for a watch whose battery is too low. onCreate casts the host activity to
 * Callbacks and keeps it. onCreateView inflates the layout, binds the toolbar and makes it the
 * host's action bar with the up arrow and title shown. The OK click passes control to the host
 * through otaLowBattery.
 */
package com.ralsato.ui.fota;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

/**
 * Shown when the watch battery is too low to update. Its OK button closes the flow through
 * otaLowBattery.
 */
public class FotaLowBatteryFragment extends BaseFragment {

  @BindView(R.id.toolbar) Toolbar toolbar;

  public interface Callbacks {
    void otaLowBattery();
  }

  /**
   * This is set only in onCreate. The OK click relies on it, which works because a fragment's
   * onCreate runs before its view, and so its button, exists.
   */
  private Callbacks theCallbacks;

  public static Fragment newInstance() {
    return new FotaLowBatteryFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException("Activity should implement FotaLowBatteryFragment.Callbacks");
    }
    theCallbacks = (Callbacks) getActivity();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.fragment_fota_low_battery, container, false);
    // Binding must come before the toolbar is used, since the toolbar field is filled only by this
    // call.
    ButterKnife.bind(this, parent);
    // The toolbar replaces the host's action bar, so the host must be an AppCompatActivity.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
    return parent;
  }

  @OnClick(R.id.ok_btn)
  public void onOkButtonClick() {
    theCallbacks.otaLowBattery();
  }
}
