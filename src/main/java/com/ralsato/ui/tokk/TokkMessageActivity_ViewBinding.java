/*
 * Connects a TokkMessageActivity to its views. The constructor looks up each view under the root,
 * assigns it to a field of the activity and wires the record icon's touches and the send icon's
 * clicks to the activity's methods. unbind reverses all of it and may run only once per binding. A
 * required view missing from the layout makes the constructor throw; an optional one leaves its
 * field null.
 */
package com.ralsato.ui.tokk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

/**
 * Holds the activity and the two views with listeners, so unbind can find them again.
 */
public class TokkMessageActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private TokkMessageActivity target;

  /**
   * Kept only so unbind can remove its touch listener.
   */
  private View recordIvView;

  private View sendIvView;

  @UiThread
  public TokkMessageActivity_ViewBinding(TokkMessageActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TokkMessageActivity_ViewBinding(final TokkMessageActivity target, View source) {
    this.target = target;

    View view;
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.tokk_messages_et, "field 'messageEt'", EditText.class);
    // The description string names the field and the method, for the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.tokk_messages_record_iv, "field 'record_iv' and method 'onTouch'");
    target.record_iv = Utils.castView(view, R.id.tokk_messages_record_iv, "field 'record_iv'", AppCompatImageView.class);
    recordIvView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's answer is returned as is; true consumes the touch and the events that
        // follow it in the gesture.
        return target.onTouch(p1);
      }
    });
    target.messageRv = Utils.findRequiredViewAsType(source, R.id.tokk_messages_rv, "field 'messageRv'", RecyclerView.class);
    // This view is cast to the activity's own RecorderView type.
    target.timerTv = Utils.findRequiredViewAsType(source, R.id.recording_timer_tv, "field 'timerTv'", RecorderView.class);
    // Optional lookup: a layout without this view leaves the field null, so the activity must
    // check for null before using it.
    target.TextView_Title = Utils.findOptionalViewAsType(source, R.id.TextView_Title, "field 'TextView_Title'", TextView.class);
    target.TextView_GroupTitle = Utils.findOptionalViewAsType(source, R.id.TextView_GroupTitle, "field 'TextView_GroupTitle'", TextView.class);
    target.LayoutWatchInfos = Utils.findRequiredView(source, R.id.LayoutWatchInfos, "field 'LayoutWatchInfos'");
    target.LayoutChildTitle = Utils.findRequiredView(source, R.id.LayoutChildTitle, "field 'LayoutChildTitle'");
    target.LayoutGroupTitle = Utils.findRequiredView(source, R.id.LayoutGroupTitle, "field 'LayoutGroupTitle'");
    target.TextView_GpsAddress = Utils.findRequiredViewAsType(source, R.id.TextView_GpsAddress, "field 'TextView_GpsAddress'", TextView.class);
    target.TextView_GpsDate = Utils.findRequiredViewAsType(source, R.id.TextView_GpsDate, "field 'TextView_GpsDate'", TextView.class);
    target.TextView_GpsCity = Utils.findRequiredViewAsType(source, R.id.TextView_GpsCity, "field 'TextView_GpsCity'", TextView.class);
    target.ImageViewGroup = Utils.findRequiredViewAsType(source, R.id.ImageViewGroup, "field 'ImageViewGroup'", ImageView.class);
    target.ImageViewToolBar = Utils.findRequiredViewAsType(source, R.id.ImageViewToolBar, "field 'ImageViewToolBar'", ImageView.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The send icon has no field in the activity; it is only wired to sendMessage.
    view = Utils.findRequiredView(source, R.id.tokk_messages_send_iv, "method 'sendMessage'");
    sendIvView = view;
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap
    // sends once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TokkMessageActivity target = this.target;
    // A second call, or a call after clearing, fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the activity.
    this.target = null;

    target.messageEt = null;
    target.record_iv = null;
    target.messageRv = null;
    target.timerTv = null;
    target.TextView_Title = null;
    target.TextView_GroupTitle = null;
    target.LayoutWatchInfos = null;
    target.LayoutChildTitle = null;
    target.LayoutGroupTitle = null;
    target.TextView_GpsAddress = null;
    target.TextView_GpsDate = null;
    target.TextView_GpsCity = null;
    target.ImageViewGroup = null;
    target.ImageViewToolBar = null;
    target.toolbar = null;

    // The listeners capture the activity, so they are removed to drop the views' references to it.
    recordIvView.setOnTouchListener(null);
    recordIvView = null;
    sendIvView.setOnClickListener(null);
    sendIvView = null;
  }
}
