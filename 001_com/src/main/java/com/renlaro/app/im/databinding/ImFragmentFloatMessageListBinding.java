/*
 * Holds typed references to the views of the im_fragment_float_message_list layout and offers
 * static factories that produce them. Each inflate overload picks a parent, an attach flag and a
 * binding component, falling back to DataBindingUtil's default component, then hands the layout id
 * to DataBindingUtil, which builds the concrete subclass. The bind overloads do the same for a
 * view that is already inflated. The constructor stores each looked-up view in a final field, so
 * callers reach the conversation list, menu rows, relationship bar and state view without
 * searching the tree.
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
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.im.R;

public abstract class ImFragmentFloatMessageListBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox addCheckBox;

  @NonNull
  public final CheckBox menuCheckBox;

  @NonNull
  public final RecyclerView listConversation;

  @NonNull
  public final FrameLayout blockLayout;

  @NonNull
  public final FrameLayout deleteLayout;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final FrameLayout emptyMenuLayout;

  @NonNull
  public final FrameLayout sendBarContainer;

  @NonNull
  public final FrameLayout singleChatContainer;

  @NonNull
  public final StateView stateView;

  @NonNull
  public final TextView blockText;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final TextView relationshipNameText;

  @NonNull
  public final TextView relationshipStatusText;

  /**
   * localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it. The
   * views must arrive in exactly this order: several share a type, such as the five FrameLayouts,
   * so swapping two of them still compiles but wires the wrong view to a field.
   */
  protected ImFragmentFloatMessageListBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, CheckBox addCheckBox, CheckBox menuCheckBox, RecyclerView listConversation,
      FrameLayout blockLayout, FrameLayout deleteLayout, LinearLayout menuLayout,
      FrameLayout emptyMenuLayout, FrameLayout sendBarContainer, FrameLayout singleChatContainer,
      StateView stateView, TextView blockText, TextView deleteText, TextView relationshipNameText,
      TextView relationshipStatusText) {
    super(bindingComponent, root, localFieldCount);
    this.addCheckBox = addCheckBox;
    this.menuCheckBox = menuCheckBox;
    this.listConversation = listConversation;
    this.blockLayout = blockLayout;
    this.deleteLayout = deleteLayout;
    this.menuLayout = menuLayout;
    this.emptyMenuLayout = emptyMenuLayout;
    this.sendBarContainer = sendBarContainer;
    this.singleChatContainer = singleChatContainer;
    this.stateView = stateView;
    this.blockText = blockText;
    this.deleteText = deleteText;
    this.relationshipNameText = relationshipNameText;
    this.relationshipStatusText = relationshipStatusText;
  }

  @NonNull
  public static ImFragmentFloatMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Callers that never set a binding component still get the default one here.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentFloatMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImFragmentFloatMessageListBinding>inflate(inflater, R.layout.im_fragment_float_message_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ImFragmentFloatMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and attachToRoot false: the returned root is detached, and layout attributes that
    // need a parent to be read are dropped, so the caller adds the root to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentFloatMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImFragmentFloatMessageListBinding>inflate(inflater, R.layout.im_fragment_float_message_list, null, false, bindingComponent);
  }

  public static ImFragmentFloatMessageListBinding bind(@NonNull View view) {
    // Wraps a view that already holds this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ImFragmentFloatMessageListBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on the view having been inflated from im_fragment_float_message_list, whose
    // id is passed so the library can pick the matching binding class.
    return (ImFragmentFloatMessageListBinding)bind(bindingComponent, view, R.layout.im_fragment_float_message_list);
  }
}
