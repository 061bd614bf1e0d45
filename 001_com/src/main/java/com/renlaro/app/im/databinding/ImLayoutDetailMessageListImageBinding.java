/*
 * Declares the binding for the single-image message layout. It holds the image view and the view
 * model and action handler variables, and provides static factories that inflate or bind that
 * layout and cast the result. The two setters are abstract, while the getters return the protected
 * fields directly. As a result, the getters reflect only what a subclass setter stores there.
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

import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubImageViewModel;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class ImLayoutDetailMessageListImageBinding extends ViewDataBinding {
    /**
     * Read by the binding implementation when loading the image and when handling a click.
     */
    @Bindable
    protected DetailSubImageViewModel viewModel;
    @Bindable
    protected BaseDetailViewHolder.OnItemEventListener actionHandler;
    @NonNull
    public final ImageLoadView imageView;

    protected ImLayoutDetailMessageListImageBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , ImageLoadView imageView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
    }

    public abstract void setViewModel(@Nullable DetailSubImageViewModel viewModel);

    @Nullable
    public DetailSubImageViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setActionHandler(@Nullable BaseDetailViewHolder.OnItemEventListener actionHandler);

    @Nullable
    public BaseDetailViewHolder.OnItemEventListener getActionHandler() {
        return actionHandler;
    }

    /**
     * The overloads without a component use DataBindingUtil's default component. Both inflate
     * paths pass this layout's id.
     */
    @NonNull
    public static ImLayoutDetailMessageListImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListImageBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_image, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The root-less variant passes null and false, so the inflated view is not attached to any
     * parent.
     */
    @NonNull
    public static ImLayoutDetailMessageListImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListImageBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_image, null, false, bindingComponent);
    }

    /**
     * Attaches a binding to a view already inflated from this layout. The layout id decides which
     * binding is created before the cast.
     */
    public static ImLayoutDetailMessageListImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListImageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListImageBinding) bind(bindingComponent, view, com.renlaro.app.im.R.layout.im_layout_detail_message_list_image);
    }

}
