/*
 * Wires the retry button in ServerUnavailableActivity's layout to its RetryButton method, and
 * removes that wiring on unbind. The one-argument constructor binds against the activity window's
 * decor view. The other looks up button_retry, keeps it for unbind and routes debounced clicks to
 * the target. unbind works once only, because it nulls target and a second call throws.
 */
package com.ralsato.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class ServerUnavailableActivity_ViewBinding implements Unbinder {
  private ServerUnavailableActivity target;

  private View retryButtonView;

  @UiThread
  public ServerUnavailableActivity_ViewBinding(ServerUnavailableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServerUnavailableActivity_ViewBinding(final ServerUnavailableActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when button_retry is missing from source, and the description string
    // names the method that needed it.
    view = Utils.findRequiredView(source, R.id.button_retry, "method 'RetryButton'");
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.RetryButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
