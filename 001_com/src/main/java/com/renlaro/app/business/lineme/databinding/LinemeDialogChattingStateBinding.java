package com.renlaro.app.business.lineme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * Typed binding for the lineme_dialog_chatting_state layout, exposing seven views: the disconnect
 * text, microphone and sound check boxes, avatar, close image, and content and time texts. Inflate
 * overloads call DataBindingUtil with R.layout.lineme_dialog_chatting_state, bind overloads call
 * ViewDataBinding.bind, and both cast to this type. The concrete
 * LinemeDialogChattingStateBindingImpl, created by DataBinderMapperImpl after the root tag check,
 * fills the fields through the protected constructor.
 */
public abstract class LinemeDialogChattingStateBinding extends ViewDataBinding {

  @NonNull
  public final TextView btnDisconnect;
  @NonNull
  public final CheckBox cbMic;
  @NonNull
  public final CheckBox cbSound;
  @NonNull
  public final ImageLoadView imAvatar;
  @NonNull
  public final ImageView ivClose;
  @NonNull
  public final TextView tvContent;
  @NonNull
  public final TextView tvTime;

  /**
   * Arguments arrive in alphabetical order of field name, not in the order of the view slots.
   */
  protected LinemeDialogChattingStateBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
      , TextView btnDisconnect
      , CheckBox cbMic
      , CheckBox cbSound
      , ImageLoadView imAvatar
      , ImageView ivClose
      , TextView tvContent
      , TextView tvTime) {
    super(bindingComponent, root_, localFieldCount);
    this.btnDisconnect = btnDisconnect;
    this.cbMic = cbMic;
    this.cbSound = cbSound;
    this.imAvatar = imAvatar;
    this.ivClose = ivClose;
    this.tvContent = tvContent;
    this.tvTime = tvTime;
  }

  @NonNull
  public static LinemeDialogChattingStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeDialogChattingStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // Passing attachToRoot as true adds the view to root, as LayoutInflater does.
    return (LinemeDialogChattingStateBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_dialog_chatting_state, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LinemeDialogChattingStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LinemeDialogChattingStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates detached, with no parent layout params.
    return (LinemeDialogChattingStateBinding)DataBindingUtil.inflate(inflater, R.layout.lineme_dialog_chatting_state, null, false, bindingComponent);
  }

  public static LinemeDialogChattingStateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LinemeDialogChattingStateBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The view's tag must be "layout/lineme_dialog_chatting_state_0"; otherwise the mapper throws.
    return (LinemeDialogChattingStateBinding)bind(bindingComponent, view, R.layout.lineme_dialog_chatting_state);
  }
}
