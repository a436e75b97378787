/*
 * Binds the preset-messages fragment's views by resource id and wires two click handlers. A list
 * item tap calls editPresetMessage with the tapped position. A tap on the add button calls
 * onAddButtonClicked. The toolbar may be absent; every other view must exist in the layout. unbind
 * reverses the work: it clears the fragment's view fields and removes both listeners. It may run
 * only once.
 */
package com.ralsato.ui.tokk.presetmessages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class PresetMessagesListFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind, which sets it to null; a null value is how a second
   * unbind is detected.
   */
  private PresetMessagesListFragment target;

  /**
   * Kept only so that unbind can detach the item-click listener from the same view it was attached
   * to.
   */
  private View listViewView;
  /**
   * Kept only so that unbind can detach the click listener from the add button.
   */
  private View addButtonView;

  @UiThread
  public PresetMessagesListFragment_ViewBinding(final PresetMessagesListFragment target, View source) {
    this.target = target;

    View view;
    // The optional lookup leaves toolbar null when the layout has no such id. The required lookups
    // below throw, naming the field in the message, when their view is missing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.preset_messages_list, "field 'listView' and method 'editPresetMessage'");
    target.listView = Utils.castView(view, R.id.preset_messages_list, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the adapter position is forwarded; the row id and item view are ignored.
        target.editPresetMessage(position);
      }
    });
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_add, "field 'addButton' and method 'onAddButtonClicked'");
    target.addButton = Utils.castView(view, R.id.button_add, "field 'addButton'", FloatingActionButton.class);
    addButtonView = view;
    // The debouncing listener drops a repeat click that lands before the earlier one has been
    // handled, so a quick double tap adds once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddButtonClicked();
      }
    });
    target.activitySpinner = Utils.findRequiredViewAsType(source, R.id.activity_spinner, "field 'activitySpinner'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresetMessagesListFragment target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches any later call even though the field
    // clearing follows.
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.empty = null;
    target.addButton = null;
    target.activitySpinner = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    // The listeners are removed before the references are dropped, so the views no longer hold the
    // anonymous classes that point back at the fragment.
    listViewView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
