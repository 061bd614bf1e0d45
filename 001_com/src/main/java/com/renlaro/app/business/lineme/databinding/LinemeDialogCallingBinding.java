/*
 * Typed binding for the lineme_dialog_calling layout, exposing its cancel button, avatar image and
 * content text as final fields. The inflate overloads go through DataBindingUtil with
 * R.layout.lineme_dialog_calling, the bind overloads go through ViewDataBinding.bind, and each
 * casts to this type. The concrete LinemeDialogCallingBindingImpl, built by DataBinderMapperImpl
 * once the root tag matches, assigns the fields through the protected constructor.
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
import android.widget.TextView;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class LinemeDialogCallingBinding extends ViewDataBinding {

  @NonNull
  public final Button btnCancel;
  @NonNull
  public final ImageLoadView imAvatar;
  @NonNull
  public final TextView tvContent;

  /**
   * The subclass supplies views in this parameter order, not in view-slot order.
   */
  protected LinemeDialogCallingBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
      , Button btnCancel
      , ImageLoadView imAvatar
      , TextView tvContent) {
    super(bindingComponent, root_, localFieldCount);
    this.btnCancel = btnCancel;
    this.imAvatar = imAvatar;
    this.tvContent = tvContent;
  }

  @NonNull
  public static LinemeDialogCallingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot behaves as it does in LayoutInflater: true adds the inflated view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeDialogCallingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (LinemeDialogCallingBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_dialog_calling, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LinemeDialogCallingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeDialogCallingBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Same as passing a null parent with attachToRoot set to false.
    return (LinemeDialogCallingBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_dialog_calling, null, false, bindingComponent);
  }

  public static LinemeDialogCallingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LinemeDialogCallingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The mapper throws if the view's tag is missing or belongs to another layout.
    return (LinemeDialogCallingBinding)bind(bindingComponent, view, R.layout.lineme_dialog_calling);
  }
}
