/*
 * Declares the binding for the multi image-and-text message layout. It exposes the layout's
 * LinearLayout container, holds a DetailSubMultiImageTextViewModel variable, and offers static
 * factories that inflate or bind that layout and cast the result. The setter is abstract, while
 * getViewModel returns the protected field directly, so it reflects only what a subclass setter
 * stores there.
 */
package com.renlaro.app.im.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubMultiImageTextViewModel;

public abstract class ImLayoutDetailMessageListMultiImgTxtBinding extends ViewDataBinding {
    @Bindable
    protected DetailSubMultiImageTextViewModel viewModel;
    /**
     * Assigned once in the constructor from the view passed by the subclass.
     */
    @NonNull
    public final LinearLayout container;

    protected ImLayoutDetailMessageListMultiImgTxtBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout container) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
    }

    public abstract void setViewModel(@Nullable DetailSubMultiImageTextViewModel viewModel);

    @Nullable
    public DetailSubMultiImageTextViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Delegates with DataBindingUtil's default component when none is given. Every factory passes
     * this layout's id.
     */
    @NonNull
    public static ImLayoutDetailMessageListMultiImgTxtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListMultiImgTxtBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListMultiImgTxtBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_multi_img_txt, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListMultiImgTxtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes null and false, so the inflated view is not attached to any parent.
     */
    @NonNull
    public static ImLayoutDetailMessageListMultiImgTxtBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListMultiImgTxtBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_multi_img_txt, null, false, bindingComponent);
    }

    /**
     * Attaches a binding to a view already inflated from this layout, and the layout id decides
     * which binding is created before the cast.
     */
    public static ImLayoutDetailMessageListMultiImgTxtBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListMultiImgTxtBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListMultiImgTxtBinding) bind(bindingComponent, view, com.renlaro.app.im.R.layout.im_layout_detail_message_list_multi_img_txt);
    }

}
