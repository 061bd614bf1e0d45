/*
 * Declares the binding for the message list header container layout, which carries two bindable
 * variables: an item event listener and a container view model. The implementation supplies the
 * setters, and the getters return whatever was last stored, which may be null. Static inflate and
 * bind helpers all target the same layout resource. When no DataBindingComponent is given, they
 * fall back to the default one.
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

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;

public abstract class ImLayoutDetailMessageListHeaderContainerBinding extends ViewDataBinding {
    /**
     * Set through setHeaderItem and returned by getHeaderItem; starts as null.
     */
    @Bindable
    protected BaseDetailViewHolder.OnItemEventListener headerItem;
    /**
     * Set through setContainerViewModel and returned by getContainerViewModel; starts as null.
     */
    @Bindable
    protected BaseDetailContainerViewModel containerViewModel;

    protected ImLayoutDetailMessageListHeaderContainerBinding(DataBindingComponent bindingComponent, View root,
        int localFieldCount) {
        // localFieldCount is the number of observable local fields the implementation tracks.
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setHeaderItem(@Nullable BaseDetailViewHolder.OnItemEventListener headerItem);

    @Nullable
    public BaseDetailViewHolder.OnItemEventListener getHeaderItem() {
        return headerItem;
    }

    public abstract void setContainerViewModel(@Nullable BaseDetailContainerViewModel containerViewModel);

    @Nullable
    public BaseDetailContainerViewModel getContainerViewModel() {
        return containerViewModel;
    }

    @NonNull
    public static ImLayoutDetailMessageListHeaderContainerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot) {
        // Passes the default component, so any custom binding adapters come from DataBindingUtil's
        // global setting.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListHeaderContainerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot,
        @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout parameters.
        return (ImLayoutDetailMessageListHeaderContainerBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_header_container,
                root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListHeaderContainerBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListHeaderContainerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the caller must attach the returned root view.
        return (ImLayoutDetailMessageListHeaderContainerBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_header_container,
                null, false, bindingComponent);
    }

    public static ImLayoutDetailMessageListHeaderContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListHeaderContainerBinding bind(@NonNull View view,
        @Nullable DataBindingComponent bindingComponent) {
        // Binds an existing view; the cast holds only if the view was inflated from this layout.
        return (ImLayoutDetailMessageListHeaderContainerBinding) bind(bindingComponent, view, com.renlaro.app.im.R.layout.im_layout_detail_message_list_header_container);
    }
}
