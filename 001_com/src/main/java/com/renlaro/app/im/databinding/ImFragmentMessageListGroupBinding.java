/*
 * Gives typed access to the views of the im_fragment_message_list_group layout: toolbar, message
 * RecyclerView, root FrameLayout, send-bar container, state view and a multi-select panel with
 * cancel, forward and recall labels. Unlike the one-to-one message list, it holds no follow or
 * close controls. The inflate and bind overloads all end in DataBindingUtil with this layout id,
 * and the overloads without a component use the default one.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.im.R;

public abstract class ImFragmentMessageListGroupBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout multiOptionPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final FrameLayout sendBarContainer;

  @NonNull
  public final StateView stateView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView multiCancelText;

  @NonNull
  public final TextView multiForwardText;

  @NonNull
  public final TextView multiRecallText;

  /**
   * Assigns each view once, in parameter order; views of the same type, such as rootLayout and
   * sendBarContainer, can be swapped without a compile error, so the order must match the
   * subclass's call.
   */
  protected ImFragmentMessageListGroupBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, LinearLayout multiOptionPanel, RecyclerView recyclerView,
      FrameLayout rootLayout, FrameLayout sendBarContainer, StateView stateView, Toolbar toolbar,
      TextView multiCancelText, TextView multiForwardText, TextView multiRecallText) {
    super(bindingComponent, root, localFieldCount);
    this.multiOptionPanel = multiOptionPanel;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.sendBarContainer = sendBarContainer;
    this.stateView = stateView;
    this.toolbar = toolbar;
    this.multiCancelText = multiCancelText;
    this.multiForwardText = multiForwardText;
    this.multiRecallText = multiRecallText;
  }

  @NonNull
  public static ImFragmentMessageListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the root to the given parent immediately.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentMessageListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImFragmentMessageListGroupBinding>inflate(inflater, R.layout.im_fragment_message_list_group, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ImFragmentMessageListGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached, with no parent-dependent layout parameters applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentMessageListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImFragmentMessageListGroupBinding>inflate(inflater, R.layout.im_fragment_message_list_group, null, false, bindingComponent);
  }

  public static ImFragmentMessageListGroupBinding bind(@NonNull View view) {
    // Reuses an already inflated view rather than creating one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ImFragmentMessageListGroupBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view is expected to come from im_fragment_message_list_group, and the cast relies on
    // that.
    return (ImFragmentMessageListGroupBinding)bind(bindingComponent, view, R.layout.im_fragment_message_list_group);
  }
}
