/*
 * Looks up the support screen's views inside the given root view, assigns them to the fragment's
 * fields, and wires click listeners on eight views that forward to the fragment's handler methods.
 * The quick start, FAQ and video entries each have a second, image view that calls the same
 * handler, so either view gives the same action. The views that carry listeners are kept in this
 * object's own fields so that unbind can detach those listeners. unbind also nulls the fragment's
 * view fields and may run only once for each binding.
 */
package com.ralsato.ui.support;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsato.R;

public class SupportFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind; a null value marks this binding as
   * already released.
   */
  private SupportFragment target;

  /**
   * Each view field below holds a view that received a click listener, so unbind can remove that
   * listener later.
   */
  private View viewQuickStartGuide;

  private View viewQuickStartGuideImageView;

  private View viewFrequentlyAskedQuestions;

  private View viewFrequentlyAskedQuestionsImageView;

  private View viewHowToVideo;

  private View viewHowToVideoImageView;

  private View viewSupportWebsite;

  private View viewFilipTosLink;

  @UiThread
  public SupportFragment_ViewBinding(final SupportFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails during binding when the id is absent or the view has another type;
    // the string names the field in that error.
    target.txtVersionInfo = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'txtVersionInfo'", TextView.class);
    target.LinearLayoutLog = Utils.findRequiredViewAsType(source, R.id.LinearLayoutLog, "field 'LinearLayoutLog'", LinearLayout.class);
    target.txtLog = Utils.findRequiredViewAsType(source, R.id.EnableDisableLog, "field 'txtLog'", TextView.class);
    target.txtClearLog = Utils.findRequiredViewAsType(source, R.id.ClearLog, "field 'txtClearLog'", TextView.class);
    target.txtSendLog = Utils.findRequiredViewAsType(source, R.id.SendLog, "field 'txtSendLog'", TextView.class);
    target.txtResetAppRate = Utils.findRequiredViewAsType(source, R.id.ResetAppRate, "field 'txtResetAppRate'", TextView.class);
    // toolbar is the only optional lookup, so a layout without R.id.toolbar leaves the field null
    // instead of failing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mbuttonShowOptions = Utils.findRequiredViewAsType(source, R.id.buttonShowOptions, "field 'mbuttonShowOptions'", Button.class);
    // Layout_FullLogs is bound as a plain View with no type check.
    target.Layout_FullLogs = Utils.findRequiredView(source, R.id.Layout_FullLogs, "field 'Layout_FullLogs'");
    target.SwitchFullLog = Utils.findRequiredViewAsType(source, R.id.SwitchFullLog, "field 'SwitchFullLog'", Switch.class);
    target.Textview_FullLogsInfos = Utils.findRequiredViewAsType(source, R.id.Textview_FullLogsInfos, "field 'Textview_FullLogsInfos'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.QuickStartGuide, "method 'onQuickStartGuide'");
    viewQuickStartGuide = view;
    // The debouncing listener collapses a rapid double tap into one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuickStartGuide(clickedView);
      }
    });
    // The image next to the guide entry calls the same handler as the text entry.
    view = Utils.findRequiredView(source, R.id.QuickStartGuideImageView, "method 'onQuickStartGuide'");
    viewQuickStartGuideImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onQuickStartGuide(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.FrequentlyAskedQuestions, "method 'onFrequentlyAskedQuestions'");
    viewFrequentlyAskedQuestions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFrequentlyAskedQuestions(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.FrequentlyAskedQuestionsImageView, "method 'onFrequentlyAskedQuestions'");
    viewFrequentlyAskedQuestionsImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFrequentlyAskedQuestions(clickedView);
      }
    });
    // The handler is named oHowToVideo, and the text and image video views both call it.
    view = Utils.findRequiredView(source, R.id.HowToVideo, "method 'oHowToVideo'");
    viewHowToVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.oHowToVideo(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.HowToVideoImageView, "method 'oHowToVideo'");
    viewHowToVideoImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.oHowToVideo(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.support_website, "method 'onSupportLinkClick'");
    viewSupportWebsite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSupportLinkClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.filip_tos_link, "method 'onFilipTosClicked'");
    viewFilipTosLink = view;
    // onFilipTosClicked takes no argument, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFilipTosClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and nulled before any cleanup, so a second call reaches the
    // throw instead of repeating the work.
    SupportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to views from this layout.
    target.txtVersionInfo = null;
    target.LinearLayoutLog = null;
    target.txtLog = null;
    target.txtClearLog = null;
    target.txtSendLog = null;
    target.txtResetAppRate = null;
    target.toolbar = null;
    target.mbuttonShowOptions = null;
    target.Layout_FullLogs = null;
    target.SwitchFullLog = null;
    target.Textview_FullLogsInfos = null;
    target.drawerLayout = null;
    target.navigationView = null;

    // Each listener is removed before its reference is dropped, because a listener left on a view
    // would still call into the captured fragment.
    viewQuickStartGuide.setOnClickListener(null);
    viewQuickStartGuide = null;
    viewQuickStartGuideImageView.setOnClickListener(null);
    viewQuickStartGuideImageView = null;
    viewFrequentlyAskedQuestions.setOnClickListener(null);
    viewFrequentlyAskedQuestions = null;
    viewFrequentlyAskedQuestionsImageView.setOnClickListener(null);
    viewFrequentlyAskedQuestionsImageView = null;
    viewHowToVideo.setOnClickListener(null);
    viewHowToVideo = null;
    viewHowToVideoImageView.setOnClickListener(null);
    viewHowToVideoImageView = null;
    viewSupportWebsite.setOnClickListener(null);
    viewSupportWebsite = null;
    viewFilipTosLink.setOnClickListener(null);
    viewFilipTosLink = null;
  }
}
