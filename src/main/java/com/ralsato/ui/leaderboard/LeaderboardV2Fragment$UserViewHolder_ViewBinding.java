/*
 * Looks up the six views of one leaderboard row and stores them on a UserViewHolder, then clears
 * them again on unbind. The constructor must receive the row's root view. Every lookup is
 * required, so a missing or wrongly typed view fails when the row is bound rather than later in
 * getView.
 */
package com.ralsato.ui.leaderboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class LeaderboardV2Fragment$UserViewHolder_ViewBinding implements Unbinder {
  private LeaderboardV2Fragment.UserViewHolder target;

  @UiThread
  public LeaderboardV2Fragment$UserViewHolder_ViewBinding(LeaderboardV2Fragment.UserViewHolder target,
      View source) {
    this.target = target;

    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tvRank, "field 'tvRank'", TextView.class);
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'tvFirstName'", TextView.class);
    target.tvSteps = Utils.findRequiredViewAsType(source, R.id.tvSteps, "field 'tvSteps'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    // The view id here is progress while the field is pbProgress, so the id and the field name
    // differ.
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'pbProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaderboardV2Fragment.UserViewHolder target = this.target;
    // A second unbind throws instead of being ignored, because the first call has already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvRank = null;
    target.tvFirstName = null;
    target.tvSteps = null;
    target.tvDate = null;
    target.pbProgress = null;
  }
}
