/*
 * Declares the binding for the message count layout. It holds a nullable Integer count for the
 * implementation to render. Its static inflate and bind helpers all resolve to the same layout
 * resource, and the overloads without a DataBindingComponent pass the default one.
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

public abstract class ImLayoutDetailMessageListAllMsgCountBinding extends ViewDataBinding {
    /**
     * Stored by the implementation's setCount and returned unchanged by getCount; it may be null.
     */
    @Bindable
    protected Integer count;

    protected ImLayoutDetailMessageListAllMsgCountBinding(DataBindingComponent bindingComponent, View root,
        int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * The implementation in this package stores the value, flags it dirty and requests a rebind.
     */
    public abstract void setCount(@Nullable Integer count);

    @Nullable
    public Integer getCount() {
        return count;
    }

    @NonNull
    public static ImLayoutDetailMessageListAllMsgCountBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With attachToRoot true the new view is added to root; with false, root only supplies layout
     * parameters.
     */
    @NonNull
    public static ImLayoutDetailMessageListAllMsgCountBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot,
        @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListAllMsgCountBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_all_msg_count,
                root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListAllMsgCountBinding inflate(
        @NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListAllMsgCountBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must place the returned root
        // view.
        return (ImLayoutDetailMessageListAllMsgCountBinding) DataBindingUtil.inflate(inflater, com.renlaro.app.im.R.layout.im_layout_detail_message_list_all_msg_count,
                null, false, bindingComponent);
    }

    public static ImLayoutDetailMessageListAllMsgCountBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListAllMsgCountBinding bind(@NonNull View view,
        @Nullable DataBindingComponent bindingComponent) {
        // Binds an already inflated view; the cast assumes the view came from this same layout.
        return (ImLayoutDetailMessageListAllMsgCountBinding) bind(bindingComponent, view, com.renlaro.app.im.R.layout.im_layout_detail_message_list_all_msg_count);
    }
}
