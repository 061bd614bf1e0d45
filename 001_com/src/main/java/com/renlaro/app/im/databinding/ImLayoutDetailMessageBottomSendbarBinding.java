/*
 * Binds the reply send bar layout, exposing its send, photo and reply views and three bindable
 * inputs: a dark-theme Boolean, a presenter and a view model. The getters read the protected
 * fields directly. The setters are abstract, so a concrete subclass decides how a new value marks
 * the binding dirty and schedules a rebind. Every inflate and bind overload resolves to the
 * im_layout_detail_message_bottom_sendbar layout and falls back to DataBindingUtil's default
 * component when none is given.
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

public abstract class ImLayoutDetailMessageBottomSendbarBinding extends ViewDataBinding {
  /**
   * The three views arrive already cast from the mapped bindings and are kept as final fields;
   * localFieldCount is the number of observable fields the subclass watches.
   */
  protected ImLayoutDetailMessageBottomSendbarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
      , Button sendButton
      , Button photoButton
      , FrameLayout replyButton
  ) {
    super(bindingComponent, root, localFieldCount);
    this.sendButton = sendButton;
    this.photoButton = photoButton;
    this.replyButton = replyButton;
  }
  /**
   * May be null; the concrete binding unboxes it with safeUnbox, so null behaves like false and
   * selects the light resources.
   */
  @android.databinding.Bindable
  protected Boolean darkTheme;
  /**
   * Receives the four click actions; the concrete binding reads this field when a click happens,
   * so it can be set after inflation.
   */
  @android.databinding.Bindable
  protected IMReplyDetailSendBarView presenter;
  /**
   * Supplies the count and sending LiveData that the layout observes.
   */
  @android.databinding.Bindable
  protected IMReplyDetailSendBarVM viewModel;
  @NonNull
  public final Button sendButton;
  @NonNull
  public final Button photoButton;
  @NonNull
  public final FrameLayout replyButton;
  @Nullable
  public Boolean getDarkTheme() {
    return darkTheme;
  }
  @Nullable
  public IMReplyDetailSendBarView getPresenter() {
    return presenter;
  }
  @Nullable
  public IMReplyDetailSendBarVM getViewModel() {
    return viewModel;
  }
  /**
   * Declared abstract so that setting a value also records which input changed and requests a
   * rebind, rather than only storing it.
   */
  public abstract void setDarkTheme(@Nullable Boolean darkTheme);
  public abstract void setPresenter(@Nullable IMReplyDetailSendBarView presenter);
  public abstract void setViewModel(@Nullable IMReplyDetailSendBarVM viewModel);
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component so every three-argument caller shares one path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ImLayoutDetailMessageBottomSendbarBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_message_bottom_sendbar, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailMessageBottomSendbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent and no attach: the caller must add getRoot() to its container.
    return (ImLayoutDetailMessageBottomSendbarBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_message_bottom_sendbar, null, false, bindingComponent);
  }
  public static ImLayoutDetailMessageBottomSendbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ImLayoutDetailMessageBottomSendbarBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Cast to this type, so the view passed in should have been inflated from the send bar layout.
    return (ImLayoutDetailMessageBottomSendbarBinding)bind(bindingComponent, view, R.layout.im_layout_detail_message_bottom_sendbar);
  }
}
