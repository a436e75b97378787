/*
 * Binds the compose area of MessageFragment: it forwards every edit of the message field to
 * handleTextChanged through a TextWatcher and routes debounced taps on the send button to
 * handleSendButton. unbind() nulls the four view fields, removes the watcher and the click
 * listener, and throws if called a second time.
 */
package com.ralsato.ui.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  private View boundTxtMessageView;
  /**
   * The watcher instance is kept so that unbind() can remove the same object with
   * removeTextChangedListener.
   */
  private TextWatcher boundTxtMessageTextWatcher;
  private View boundBtnSendView;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.text_message, "field 'txtMessage' and method 'handleTextChanged'");
    target.txtMessage = Utils.castView(view, R.id.text_message, "field 'txtMessage'", EditText.class);
    boundTxtMessageView = view;
    // Only onTextChanged forwards to the fragment, passing the new text; the before and after
    // callbacks do nothing.
    boundTxtMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.handleTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(boundTxtMessageTextWatcher);

    target.txtCharCount = Utils.findRequiredViewAsType(source, R.id.char_count, "field 'txtCharCount'", TextView.class);

    view = Utils.findRequiredView(source, R.id.send_button, "field 'btnSend' and method 'handleSendButton'");
    target.btnSend = Utils.castView(view, R.id.send_button, "field 'btnSend'", ImageButton.class);
    boundBtnSendView = view;
    // Repeated fast taps are filtered by the debouncing listener before handleSendButton is
    // called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleSendButton(clicked);
      }
    });

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragment target = this.target;
    // A repeated unbind() throws here, before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.txtCharCount = null;
    target.btnSend = null;
    target.toolbar = null;

    ((TextView) boundTxtMessageView).removeTextChangedListener(boundTxtMessageTextWatcher);
    boundTxtMessageTextWatcher = null;
    boundTxtMessageView = null;

    boundBtnSendView.setOnClickListener(null);
    boundBtnSendView = null;
  }
}
