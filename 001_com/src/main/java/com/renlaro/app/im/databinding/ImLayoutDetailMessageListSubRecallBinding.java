/*
 * Declares the binding type for a sub layout that exposes no views and no variables. It offers
 * only the standard inflate overloads and bind, all tied to
 * R.layout.im_layout_detail_message_list_sub_recall and returning the binding the runtime creates,
 * typed as this class.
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


public abstract class ImLayoutDetailMessageListSubRecallBinding extends ViewDataBinding {


    /**
     * localFieldCount is passed on unchanged; the concrete binding gives 0, as it observes no
     * LiveData.
     */
    protected ImLayoutDetailMessageListSubRecallBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }

    @NonNull
    public static ImLayoutDetailMessageListSubRecallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, as do the other overloads that take none.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListSubRecallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false, root only supplies layout params and the view is not added to
        // it.
        return (ImLayoutDetailMessageListSubRecallBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_sub_recall, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListSubRecallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListSubRecallBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent, so no parent supplies layout params.
        return (ImLayoutDetailMessageListSubRecallBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_sub_recall, null, false, bindingComponent);
    }

    public static ImLayoutDetailMessageListSubRecallBinding bind(@NonNull View view) {
        // The view must be the root of this layout for the cast to hold.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListSubRecallBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListSubRecallBinding)bind(bindingComponent, view, R.layout.im_layout_detail_message_list_sub_recall);
    }
}
