/*
 * Exposes the views of the im_item_view_float_message_conversation row layout: an ImageLoadView,
 * two ImageViews, a root FrameLayout, a message-count LinearLayout holding a RedPointView, and
 * name and play-hours texts. Static inflate overloads turn the layout id into a concrete binding
 * through DataBindingUtil, and the bind overloads wrap an existing row view. The protected
 * constructor receives the views already found and keeps them in final fields.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.im.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.RedPointView;

public abstract class ImItemViewFloatMessageConversationBinding extends ViewDataBinding {
  @NonNull
  public final ImageLoadView avatarImage;

  @NonNull
  public final ImageView assistingIcon;

  @NonNull
  public final ImageView liningIcon;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final LinearLayout msgCountContainer;

  @NonNull
  public final RedPointView msgCountView;

  @NonNull
  public final TextView playHoursText;

  @NonNull
  public final TextView userNameText;

  /**
   * Two ImageViews and two TextViews sit in this list, so passing assistingIcon and liningIcon, or
   * playHoursText and userNameText, in swapped order compiles but misroutes them.
   */
  protected ImItemViewFloatMessageConversationBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, ImageLoadView avatarImage, ImageView assistingIcon,
      ImageView liningIcon, FrameLayout rootLayout, LinearLayout msgCountContainer,
      RedPointView msgCountView, TextView playHoursText, TextView userNameText) {
    super(bindingComponent, root, localFieldCount);
    this.avatarImage = avatarImage;
    this.assistingIcon = assistingIcon;
    this.liningIcon = liningIcon;
    this.rootLayout = rootLayout;
    this.msgCountContainer = msgCountContainer;
    this.msgCountView = msgCountView;
    this.playHoursText = playHoursText;
    this.userNameText = userNameText;
  }

  @NonNull
  public static ImItemViewFloatMessageConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflating against a parent with attachToRoot false applies the parent's layout parameters to
    // the root without adding it to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImItemViewFloatMessageConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImItemViewFloatMessageConversationBinding>inflate(inflater, R.layout.im_item_view_float_message_conversation, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ImItemViewFloatMessageConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, parent-dependent layout attributes of the root are not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ImItemViewFloatMessageConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ImItemViewFloatMessageConversationBinding>inflate(inflater, R.layout.im_item_view_float_message_conversation, null, false, bindingComponent);
  }

  public static ImItemViewFloatMessageConversationBinding bind(@NonNull View view) {
    // Uses the default component for a row view that was inflated elsewhere.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ImItemViewFloatMessageConversationBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the view was inflated from im_item_view_float_message_conversation.
    return (ImItemViewFloatMessageConversationBinding)bind(bindingComponent, view, R.layout.im_item_view_float_message_conversation);
  }
}
