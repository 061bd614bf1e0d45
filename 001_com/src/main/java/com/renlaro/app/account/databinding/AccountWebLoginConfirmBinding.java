/*
 * Typed view-binding base for the web-login confirmation layout. It holds final references to six
 * views in that layout and offers static factories that either inflate the layout or bind an
 * existing view. Overloads without a component delegate to the matching overload with
 * DataBindingUtil.getDefaultComponent(). Subclasses supply the view instances through the
 * protected constructor.
 */
package com.renlaro.app.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.uikit.StatusBarHolderView;

public abstract class AccountWebLoginConfirmBinding extends ViewDataBinding {

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final StatusBarHolderView statusBarHolder;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView cancelLoginText;

  @NonNull
  public final TextView loginText;

  /**
   * Subclasses pass each view already looked up from the inflated layout. localFieldCount is
   * forwarded to ViewDataBinding as the number of observed fields, which is 0 in the subclass
   * shown.
   */
  protected AccountWebLoginConfirmBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView imageView, ImageView closeIcon, StatusBarHolderView statusBarHolder,
      TextView textView, TextView cancelLoginText, TextView loginText) {
    super(bindingComponent, root, localFieldCount);
    this.imageView = imageView;
    this.closeIcon = closeIcon;
    this.statusBarHolder = statusBarHolder;
    this.textView = textView;
    this.cancelLoginText = cancelLoginText;
    this.loginText = loginText;
  }

  /**
   * With a parent but attachToRoot false, the parent supplies layout params, but the returned root
   * is not added to it.
   */
  @NonNull
  public static AccountWebLoginConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountWebLoginConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on DataBindingUtil mapping this layout resource to a binding of this type,
    // so the result is a subclass instance.
    return (AccountWebLoginConfirmBinding)DataBindingUtil.inflate(inflater, com.renlaro.app.account.R.layout.account_web_login_confirm, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates without a parent, so the root's layout params from the XML are not resolved against
   * any container.
   */
  @NonNull
  public static AccountWebLoginConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountWebLoginConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return (AccountWebLoginConfirmBinding)DataBindingUtil.inflate(inflater, com.renlaro.app.account.R.layout.account_web_login_confirm, null, false, bindingComponent);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static AccountWebLoginConfirmBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountWebLoginConfirmBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    return (AccountWebLoginConfirmBinding)bind(bindingComponent, view, com.renlaro.app.account.R.layout.account_web_login_confirm);
  }
}
