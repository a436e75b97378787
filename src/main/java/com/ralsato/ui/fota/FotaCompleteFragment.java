/*
 * Final screen after a successful update: a toolbar and an OK button that tells the hosting
 * activity, through Callbacks.otaDone, that the flow is finished. onCreate throws unless the
 * activity implements Callbacks.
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

public class FotaCompleteFragment extends BaseFragment {

  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Package-private, so only hosts in this package can implement it; FotaActivity does and
   * finishes on otaDone.
   */
  interface Callbacks {
    void otaDone();
  }

  private Callbacks theCallbacks;

  public static Fragment newInstance() {
    return new FotaCompleteFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!(getActivity() instanceof Callbacks)) {
      throw new IllegalArgumentException("Activty should implement FotaCompleteFragment.Callbacks");
    }
    theCallbacks = (Callbacks) getActivity();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = inflater.inflate(R.layout.fragment_fota_complete, container, false);
    ButterKnife.bind(this, parent);
    // The cast throws unless the host is an AppCompatActivity; the toolbar then becomes the action
    // bar with up navigation.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    if (activity.getSupportActionBar() != null) {
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
    return parent;
  }

  @OnClick(R.id.fota_complete_ok_btn)
  public void onOkay() {
    theCallbacks.otaDone();
  }
}
