/*
 * Typed binding for the lineme_chat_ball_view layout, exposing its avatar image view and its root
 * frame as final fields. Every static inflate and bind method routes to DataBindingUtil or
 * ViewDataBinding.bind with R.layout.lineme_chat_ball_view and casts the result to this type. The
 * concrete object is LinemeChatBallViewBindingImpl, which DataBinderMapperImpl builds after
 * checking the view's tag and which fills these fields through the protected constructor.
 */
package com.renlaro.app.business.lineme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class LinemeChatBallViewBinding extends ViewDataBinding {

  @NonNull
  public final ImageLoadView imAvatar;
  @NonNull
  public final FrameLayout rootLayout;

  /**
   * localFieldCount is the number of observed fields the subclass tracks; the Impl passes 0.
   */
  protected LinemeChatBallViewBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
      , ImageLoadView imAvatar
      , FrameLayout rootLayout) {
    super(bindingComponent, root_, localFieldCount);
    this.imAvatar = imAvatar;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static LinemeChatBallViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component use DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeChatBallViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (LinemeChatBallViewBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_chat_ball_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LinemeChatBallViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeChatBallViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return (LinemeChatBallViewBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_chat_ball_view, null, false, bindingComponent);
  }

  public static LinemeChatBallViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LinemeChatBallViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The view must be a root of this layout with its tag intact; otherwise the mapper throws.
    return (LinemeChatBallViewBinding)bind(bindingComponent, view, R.layout.lineme_chat_ball_view);
  }
}
