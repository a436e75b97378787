/*
 * Looks up the photo, rank, first-name and step-count views in a leaderboard row by id and stores
 * them in a UserViewHolder. unbind nulls those four fields, and it throws if it is called a second
 * time.
 */
package com.ralsato.ui.leaderboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsato.R;

public class LeaderboardFragment$UserViewHolder_ViewBinding implements Unbinder {
  private LeaderboardFragment.UserViewHolder target;

  @UiThread
  public LeaderboardFragment$UserViewHolder_ViewBinding(LeaderboardFragment.UserViewHolder target,
      View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given class. The description string
    // labels the error raised when that fails.
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'ivPhoto'", ImageView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tvRank, "field 'tvRank'", TextView.class);
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstName, "field 'tvFirstName'", TextView.class);
    target.tvSteps = Utils.findRequiredViewAsType(source, R.id.tvSteps, "field 'tvSteps'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaderboardFragment.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPhoto = null;
    target.tvRank = null;
    target.tvFirstName = null;
    target.tvSteps = null;
  }
}
