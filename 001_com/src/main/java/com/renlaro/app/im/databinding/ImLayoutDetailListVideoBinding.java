/*
 * Binds the im_layout_detail_list_video layout and exposes its image view and duration text as
 * final fields for callers to fill in. Every inflate overload ends in DataBindingUtil.inflate with
 * that layout id. The two bind overloads attach to a view that is already inflated. Overloads
 * without a component fall back to DataBindingUtil's default one.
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
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class ImLayoutDetailListVideoBinding extends ViewDataBinding {
  /**
   * The concrete subclass resolves both child views from the inflated tree and passes them in
   * here; localFieldCount is forwarded unchanged to ViewDataBinding.
   */
  protected ImLayoutDetailListVideoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
      , ImageLoadView contentImage
      , TextView durationText
  ) {
    super(bindingComponent, root, localFieldCount);
    this.contentImage = contentImage;
    this.durationText = durationText;
  }
  @NonNull
  public final ImageLoadView contentImage;
  @NonNull
  public final TextView durationText;
  @NonNull
  public static ImLayoutDetailListVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so callers with and without a component share one inflation
    // path.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailListVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ImLayoutDetailListVideoBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_list_video, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ImLayoutDetailListVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ImLayoutDetailListVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null parent with attachToRoot false leaves the root detached, so the caller must add
    // getRoot() to a container itself.
    return (ImLayoutDetailListVideoBinding)DataBindingUtil
        .inflate(inflater, R.layout.im_layout_detail_list_video, null, false, bindingComponent);
  }
  public static ImLayoutDetailListVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ImLayoutDetailListVideoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The result is cast to this type, so the view passed in should come from this layout.
    return (ImLayoutDetailListVideoBinding)bind(bindingComponent, view, R.layout.im_layout_detail_list_video);
  }
}
