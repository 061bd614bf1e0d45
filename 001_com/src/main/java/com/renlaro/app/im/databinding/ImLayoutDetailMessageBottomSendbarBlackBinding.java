/*
 * Binds the black variant of the send bar layout, exposing its send and photo buttons and its
 * reply container, with a presenter and a view model as bindable inputs. Unlike the themed send
 * bar binding, it has no dark-theme input, and its reply view is named replyContainer. The getters
 * return the protected fields, and the abstract setters must be supplied by a concrete subclass.
 * Every inflate and bind overload targets the im_layout_detail_message_bottom_sendbar_black
 * layout.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarVM;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;

public abstract class ImLayoutDetailMessageBottomSendbarBlackBinding extends ViewDataBinding {
  /**
   * The three views arrive already resolved and are kept as final fields; localFieldCount is
   * forwarded unchanged to ViewDataBinding.
   */
  protected ImLayoutDetailMessageBottomSendbarBlackBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
      , Button sendButton
      , Button photoButton
      , FrameLayout replyContainer
  ) {
    super(bindingComponent, root, localFieldCount);
    this.sendButton = sendButton;
    this.photoButton = photoButton;
    this.replyContainer = replyContainer;
  }
  /**
   * May be null until a setter runs; getPresenter returns it as it is.
   */
  @android.databinding.Bindable
  protected IMReplyDetailSendBarView presenter;
  /**
   * May be null until set; getViewModel hands it out without checking.
   */
  @android.databinding.Bindable
  protected IMReplyDetailSendBarVM viewModel;
  @NonNull
  public final Button sendButton;
  @NonNull
  public final Button photoButton;
  @NonNull
  public final FrameLayout replyContainer;
  @Nullable
  public IMReplyDetailSendBarView getPresenter() {
    return presenter;
  }
  @Nullable
  public IMReplyDetailSendBarVM getViewModel() {
    return viewModel;
  }
  /**
   * Abstract, so the subclass controls how a new value is stored and rebound; this class only
   * reads the fields back.
   */
  public abstract void setPresenter(@Nullable IMReplyDetailSendBarView presenter);
  public abstract void setViewModel(@Nullable IMReplyDetailSendBarVM viewModel);
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ImLayoutDetailMessageBottomSendbarBlackBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_message_bottom_sendbar_black, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to its
    // container.
    return (ImLayoutDetailMessageBottomSendbarBlackBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_message_bottom_sendbar_black, null, false, bindingComponent);
  }
  public static ImLayoutDetailMessageBottomSendbarBlackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ImLayoutDetailMessageBottomSendbarBlackBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view should come from the black layout, because the result is cast to this type.
    return (ImLayoutDetailMessageBottomSendbarBlackBinding)bind(bindingComponent, view, R.layout.im_layout_detail_message_bottom_sendbar_black);
  }
}
