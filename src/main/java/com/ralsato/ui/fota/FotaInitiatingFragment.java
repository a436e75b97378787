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

import com.ralsato.R;
import com.ralsato.ui.BaseFragment;

/**
 * Shown while the update is being sent to the watch. It has no buttons; FotaActivity polls the
 * status and replaces it when the status changes.
 */
public class FotaInitiatingFragment extends BaseFragment {

  @BindView(R.id.toolbar) Toolbar toolbar;

  public static Fragment newInstance() {
    return new FotaInitiatingFragment();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.fragment_fota_initiating, container, false);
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
}
