/*
 * Connects a SelectorMenuViewHolder to its row view. Its constructor finds the day, week and month
 * buttons by id and stores them in the holder. It gives each button a click listener that calls
 * the matching holder method. It also keeps each view so unbind can later clear the fields and
 * detach those listeners.
 */
package com.ralsato.ui.leaderboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class LeaderboardFragment$SelectorMenuViewHolder_ViewBinding implements Unbinder {
  private LeaderboardFragment.SelectorMenuViewHolder target;

  /**
   * Kept only so that unbind can remove the day button's click listener.
   */
  private View view2131362075;

  private View view2131362077;

  private View view2131362076;

  @UiThread
  public LeaderboardFragment$SelectorMenuViewHolder_ViewBinding(
      final LeaderboardFragment.SelectorMenuViewHolder target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so the error raised when the id
    // is missing from the layout points to both.
    view = Utils.findRequiredView(source, R.id.btnDay, "field 'btnDay' and method 'onBtnDayClicked'");
    target.btnDay = Utils.castView(view, R.id.btnDay, "field 'btnDay'", Button.class);
    view2131362075 = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession, so a double tap calls
    // onBtnDayClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnWeek, "field 'btnWeek' and method 'onBtnWeekClicked'");
    target.btnWeek = Utils.castView(view, R.id.btnWeek, "field 'btnWeek'", Button.class);
    view2131362077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnWeekClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMonth, "field 'btnMonth' and method 'onBtnMonthClicked'");
    target.btnMonth = Utils.castView(view, R.id.btnMonth, "field 'btnMonth'", Button.class);
    view2131362076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMonthClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaderboardFragment.SelectorMenuViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDay = null;
    target.btnWeek = null;
    target.btnMonth = null;

    // Removing the listeners stops the buttons from holding references to the holder after
    // unbinding.
    view2131362075.setOnClickListener(null);
    view2131362075 = null;
    view2131362077.setOnClickListener(null);
    view2131362077 = null;
    view2131362076.setOnClickListener(null);
    view2131362076 = null;
  }
}
