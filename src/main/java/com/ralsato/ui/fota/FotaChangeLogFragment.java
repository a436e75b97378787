/*
 * Shows the change log for the device's pending update and lets the user cancel or accept it. The
 * device comes in through the arguments bundle set by newInstance. onResume asks OtaService for
 * the log, and the answer arrives as an OtaEvent.GetChangeLog bus event. That event fills in the
 * version text and one row per description, then hides the spinner. Both buttons forward to the
 * hosting activity through Callbacks.
 */
package com.ralsato.ui.fota;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;
import com.ralsato.model.ChangeLog;
import com.ralsato.model.Device;
import com.ralsato.service.OtaService;
import com.ralsato.service.event.OtaEvent;
import com.ralsato.ui.BaseFragment;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class FotaChangeLogFragment extends BaseFragment {

  @BindView(R.id.version_info) TextView txtVersionInfo;
  @BindView(R.id.changelog_items_wrapper) LinearLayout layoutChangeLog;
  @BindView(R.id.rl_progress) RelativeLayout progressIndicator;
  @BindView(R.id.toolbar) Toolbar toolbar;

  @Inject OtaService otaService;

  private static final String ARG_DEVICE = "Device";

  public interface Callbacks {
    void otaCancel();
    void otaChangeLogAccepted();
  }

  private Callbacks theCallbacks;
  private Device theDevice;
  private ChangeLog theChangeLog;

  public static Fragment newInstance(Device device) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DEVICE, device);

    Fragment fragment = new FotaChangeLogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails at creation if the host can't receive the button callbacks.
    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException("Activity must implement callbacks.");
    }
    theCallbacks = (Callbacks) getActivity();
    theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.fragment_fota_changelog, container, false);
    ButterKnife.bind(this, parent);
    // The host must be an AppCompatActivity; the toolbar becomes its action bar with up navigation
    // and the title shown.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    return parent;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The spinner stays visible until OtaEvent.GetChangeLog arrives; onResume requests it.
    showLoading();
    // Clearing the log for each new view makes onResume request it again and lets onGetChangeLog
    // fill the fresh, empty layout.
    theChangeLog = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    registerForEvents();
    // Skips the request once the log is loaded, so resuming on the same view doesn't fetch again.
    if (theChangeLog == null) {
      otaService.getChanges(theDevice);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterForEvents();
  }

  //==================================================================
  // Responses
  //==================================================================

  @Subscribe
  public void onGetChangeLog(OtaEvent.GetChangeLog event) {
    // Later events for this view are ignored so rows are not added twice to layoutChangeLog.
    if (theChangeLog != null) {
      return;
    }
    theChangeLog = event.theChangeLog;
    populateChangeLog();
    hideLoading();
  }

  //==================================================================
  //Listeners
  //==================================================================

  @OnClick(R.id.btn_cancel)
  public void onCancel() {
    theCallbacks.otaCancel();
  }

  @OnClick(R.id.btn_continue)
  public void onContinue() {
    theCallbacks.otaChangeLogAccepted();
  }

  //==================================================================
  // Supporting functions
  //==================================================================

  private void showLoading() {
    progressIndicator.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    progressIndicator.setVisibility(View.GONE);
  }

  private void populateChangeLog() {
    txtVersionInfo.setText(getString(R.string.fota_changelog_version_details, theChangeLog.getVersion()));

    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    // One row per description, in list order; an empty list leaves only the version line.
    for (String description : theChangeLog.getDescriptions()) {
      TextView view = (TextView) layoutInflater.inflate(R.layout.view_changelog, null);
      view.setText(description);
      layoutChangeLog.addView(view);
    }
  }

}
