/*
 * Connects a SchoolModeListFragment to its inflated layout. It fills the toolbar and listView
 * fields, sends row taps to editSchoolMode with the tapped position, and sends add-button clicks
 * to onAddButtonClicked. Both listened views are kept so that unbind can detach them. unbind may
 * run only once; a second call throws IllegalStateException.
 */
package com.ralsato.ui.schoolmode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class SchoolModeListFragment_ViewBinding implements Unbinder {
  private SchoolModeListFragment target;

  private View view2131362549;

  private View view2131362099;

  @UiThread
  public SchoolModeListFragment_ViewBinding(final SchoolModeListFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The list is both a field and a click source, so it is looked up once and used for both.
    view = Utils.findRequiredView(source, R.id.school_mode_list, "field 'listView' and method 'editSchoolMode'");
    target.listView = Utils.castView(view, R.id.school_mode_list, "field 'listView'", ListView.class);
    view2131362549 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.editSchoolMode(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'onAddButtonClicked'");
    view2131362099 = view;
    // Debounced, so a quick double tap calls onAddButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolModeListFragment target = this.target;
    // A null target marks the binding as already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;

    ((AdapterView<?>) view2131362549).setOnItemClickListener(null);
    view2131362549 = null;
    // Removing the listeners drops their references to the fragment.
    view2131362099.setOnClickListener(null);
    view2131362099 = null;
  }
}
