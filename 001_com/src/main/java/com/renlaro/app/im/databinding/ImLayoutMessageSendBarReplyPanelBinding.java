/*
 * Base binding for the reply panel layout. It holds final references to the panel's ten views and
 * two bindable variables, a view model and a presenter, and leaves their setters to a subclass.
 * The static inflate and bind methods create an instance or attach one through DataBindingUtil and
 * cast the result to this type. When no binding component is passed, they use DataBindingUtil's
 * default component.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlaro.app.im.viewcomponent.replypanel.InputReplyPanelVM;
import com.renlaro.app.im.viewcomponent.replypanel.ReplyPanelPresenter;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class ImLayoutMessageSendBarReplyPanelBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout mRelativeContainer;

  @NonNull
  public final ImageView mClose;

  @NonNull
  public final ImageLoadView mAvatar;

  @NonNull
  public final ImageLoadView mLink;

  @NonNull
  public final ScrollView mScroll;

  @NonNull
  public final LinearLayout mInfo;

  @NonNull
  public final TextView mUserName;

  @NonNull
  public final TextView mMessage;

  @NonNull
  public final TextView mGame;

  @Bindable
  protected InputReplyPanelVM mViewModel;

  @Bindable
  protected ReplyPanelPresenter mPresenter;

  protected ImLayoutMessageSendBarReplyPanelBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, LinearLayout container, RelativeLayout mRelativeContainer,
      ImageView mClose, ImageLoadView mAvatar, ImageLoadView mLink, ScrollView mScroll,
      LinearLayout mInfo, TextView mUserName, TextView mMessage, TextView mGame) {
    // _localFieldCount sizes the base class's table of observed fields. The views that follow are
    // stored as given, with no check on their values.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.mRelativeContainer = mRelativeContainer;
    this.mClose = mClose;
    this.mAvatar = mAvatar;
    this.mLink = mLink;
    this.mScroll = mScroll;
    this.mInfo = mInfo;
    this.mUserName = mUserName;
    this.mMessage = mMessage;
    this.mGame = mGame;
  }

  public abstract void setViewModel(@Nullable InputReplyPanelVM ViewModel);

  /**
   * Returns the stored field as it is, and is null until a setter has assigned it.
   */
  @Nullable
  public InputReplyPanelVM getViewModel() {
    return mViewModel;
  }

  public abstract void setPresenter(@Nullable ReplyPanelPresenter Presenter);

  @Nullable
  public ReplyPanelPresenter getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static ImLayoutMessageSendBarReplyPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is whatever DataBindingUtil currently holds, and it may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImLayoutMessageSendBarReplyPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is false, root only supplies layout parameters and the inflated view is
    // not added to it.
    return (ImLayoutMessageSendBarReplyPanelBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_message_send_bar_reply_panel, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ImLayoutMessageSendBarReplyPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImLayoutMessageSendBarReplyPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, so the root view gets no layout parameters until it is added to a
    // container.
    return (ImLayoutMessageSendBarReplyPanelBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_message_send_bar_reply_panel, null, false, bindingComponent);
  }

  public static ImLayoutMessageSendBarReplyPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ImLayoutMessageSendBarReplyPanelBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // view must come from this layout; the result is cast to this type.
    return (ImLayoutMessageSendBarReplyPanelBinding)bind(bindingComponent, view, R.layout.im_layout_message_send_bar_reply_panel);
  }
}
