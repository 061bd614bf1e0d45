/*
 * Typed binding for the lineme_window_ring_notification layout, exposing accept and reject
 * buttons, the container holding them, an avatar image and a content text. Inflate overloads
 * delegate to DataBindingUtil with R.layout.lineme_window_ring_notification, bind overloads
 * delegate to ViewDataBinding.bind, and each casts to this type. DataBinderMapperImpl creates
 * LinemeWindowRingNotificationBindingImpl for this layout once the root tag matches
 * "layout/lineme_window_ring_notification_0", and that object fills the fields through the
 * protected constructor.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class LinemeWindowRingNotificationBinding extends ViewDataBinding {

  @NonNull
  public final Button btnAccept;
  @NonNull
  public final Button btnReject;
  @NonNull
  public final LinearLayout layoutButtons;
  @NonNull
  public final ImageLoadView imAvatar;
  @NonNull
  public final TextView tvContent;

  /**
   * The subclass must pass views in this parameter order; btnAccept and btnReject are both
   * Buttons, so swapping them would still compile but wire the wrong views.
   */
  protected LinemeWindowRingNotificationBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
      , Button btnAccept
      , Button btnReject
      , LinearLayout layoutButtons
      , ImageLoadView imAvatar
      , TextView tvContent) {
    super(bindingComponent, root_, localFieldCount);
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.layoutButtons = layoutButtons;
    this.imAvatar = imAvatar;
    this.tvContent = tvContent;
  }

  @NonNull
  public static LinemeWindowRingNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form fills in DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeWindowRingNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (LinemeWindowRingNotificationBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_window_ring_notification, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LinemeWindowRingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the result is not attached to any view group.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeWindowRingNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    return (LinemeWindowRingNotificationBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_window_ring_notification, null, false, bindingComponent);
  }

  public static LinemeWindowRingNotificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LinemeWindowRingNotificationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Only a root view of this layout with its tag intact can be bound; otherwise the mapper
    // throws.
    return (LinemeWindowRingNotificationBinding)bind(bindingComponent, view, R.layout.lineme_window_ring_notification);
  }
}
