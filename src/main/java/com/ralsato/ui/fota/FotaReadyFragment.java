package com.ralsato.ui.fota;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsato.R;
import com.ralsato.model.Device;
import com.ralsato.ui.BaseFragment;

/**
 * First screen of the flow, shown while the device reports an update ready. Continue moves on to
 * the change log; Cancel closes the flow.
 */
public class FotaReadyFragment extends BaseFragment {

  @BindView(R.id.fota_ready_text1) TextView txtFotaReadyText1;
  @BindView(R.id.toolbar) Toolbar toolbar;

  private static final String ARG_DEVICE = "Device";

  public interface Callbacks {
    void otaReady();
    void otaCancel();
  }

  private Callbacks theCallbacks;
  private Device theDevice;

  public static Fragment newInstance(Device device) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_DEVICE, device);

    Fragment fragment = new FotaReadyFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails at creation if the host activity cannot receive otaReady and otaCancel.
    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException("Activity should implement FotaReadyFragment.Callbacks");
    }
    theCallbacks = (Callbacks) getActivity();
    theDevice = (Device) getArguments().getSerializable(ARG_DEVICE);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.fragment_fota_ready, container, false);
    ButterKnife.bind(this, parent);
    // The toolbar replaces the host's action bar, so the host must be an AppCompatActivity.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    // The text names the child whose watch gets the update.
    txtFotaReadyText1.setText(getString(R.string.fota_ready_text1, theDevice.getFirstName()));
    return parent;
  }

  @OnClick(R.id.fota_ready_btn)
  public void onReady() {
    theCallbacks.otaReady();
  }

  @OnClick(R.id.fota_cancel_btn)
  public void onCancel() {
    theCallbacks.otaCancel();
  }
}
