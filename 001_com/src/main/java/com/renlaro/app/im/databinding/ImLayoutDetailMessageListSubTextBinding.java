/*
 * Declares the binding type for a text sub layout: one EmotionTextView field, a bindable
 * DetailSubTextViewModel, and the standard inflate and bind factories tied to
 * R.layout.im_layout_detail_message_list_sub_text. The model is set only through the abstract
 * setViewModel, which the concrete binding implements, while getViewModel just returns the stored
 * field.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubTextViewModel;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;

public abstract class ImLayoutDetailMessageListSubTextBinding extends ViewDataBinding {

    /**
     * The content text.
     */
    @NonNull
    public final EmotionTextView contentText;

    /**
     * Null until the concrete binding's setter stores a model.
     */
    @Bindable
    protected DetailSubTextViewModel viewModel;

    /**
     * contentText arrives already located by the concrete binding's view mapping.
     */
    protected ImLayoutDetailMessageListSubTextBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , EmotionTextView contentText) {
        super(bindingComponent, root, localFieldCount);
        this.contentText = contentText;
    }
    /**
     * Implementations must store the model in the field, since getViewModel only reads it.
     */
    public abstract void setViewModel(@Nullable DetailSubTextViewModel viewModel);
    @Nullable
    public DetailSubTextViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static ImLayoutDetailMessageListSubTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListSubTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot false, the inflated view is not added to root, which only supplies
        // layout params.
        return (ImLayoutDetailMessageListSubTextBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_sub_text, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListSubTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListSubTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent supplies layout params and the view is not
        // attached.
        return (ImLayoutDetailMessageListSubTextBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_sub_text, null, false, bindingComponent);
    }

    public static ImLayoutDetailMessageListSubTextBinding bind(@NonNull View view) {
        // The view must be the root of this layout for the lookup and cast to hold.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListSubTextBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Reuses a binding already stored on the view or creates one for this layout id.
        return (ImLayoutDetailMessageListSubTextBinding)bind(bindingComponent, view, R.layout.im_layout_detail_message_list_sub_text);
    }
}
