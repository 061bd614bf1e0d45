/*
 * Exposes the views of the im_fragment_message_list layout as final fields: a toolbar, a row
 * holding follow and close buttons, the message RecyclerView, a send-bar container and a
 * multi-select panel with cancel, forward and recall labels. Static inflate overloads inflate the
 * layout through DataBindingUtil, substituting the default binding component when none is given.
 * The bind overloads attach to a view inflated elsewhere. A concrete subclass locates the views
 * and passes them to the protected constructor.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.ui.FollowBtn;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.im.R;

public abstract class ImFragmentMessageListBinding extends ViewDataBinding {
  @NonNull
  public final Button closeButton;

  @NonNull
  public final FollowBtn followButton;

  @NonNull
  public final LinearLayout followLayout;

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
   * Arguments are assigned in declaration order. The three TextViews come last as cancel, forward,
   * recall; a mix-up among them compiles fine but attaches click handling or text to the wrong
   * label.
   */
  protected ImFragmentMessageListBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, Button closeButton, FollowBtn followButton, LinearLayout followLayout,
      LinearLayout multiOptionPanel, RecyclerView recyclerView, FrameLayout rootLayout,
      FrameLayout sendBarContainer, StateView stateView, Toolbar toolbar, TextView multiCancelText,
      TextView multiForwardText, TextView multiRecallText) {
    super(bindingComponent, root, localFieldCount);
    this.closeButton = closeButton;
    this.followButton = followButton;
    this.followLayout = followLayout;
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
  public static ImFragmentMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The parent is used for layout parameters even when attachToRoot is false; when it is true,
    // the root is added to the parent and the binding still refers to the inflated root.
    return DataBindingUtil.<ImFragmentMessageListBinding>inflate(inflater, R.layout.im_fragment_message_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ImFragmentMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the result has no parent, and the caller must add binding.getRoot() to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImFragmentMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImFragmentMessageListBinding>inflate(inflater, R.layout.im_fragment_message_list, null, false, bindingComponent);
  }

  public static ImFragmentMessageListBinding bind(@NonNull View view) {
    // Delegates with the default component, for views inflated without data binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ImFragmentMessageListBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the view came from im_fragment_message_list; the layout id lets the library
    // choose the binding class.
    return (ImFragmentMessageListBinding)bind(bindingComponent, view, R.layout.im_fragment_message_list);
  }
}
