/*
 * Android data-binding base type for the dialog_im_detail_container layout, holding the inflated
 * FrameLayout content and StateView stateView as final view references. Every inflate overload
 * ends in DataBindingUtil.inflate with that layout id, and the overloads without a
 * DataBindingComponent pass DataBindingUtil.getDefaultComponent(). The bind overloads wrap a view
 * already inflated from the same layout, and the concrete subclass fills both fields through the
 * protected constructor.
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
import android.widget.FrameLayout;

import com.renlaro.app.businessbase.ui.StateView;

public abstract class DialogImDetailContainerBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final StateView stateView;

    /**
     * Only the concrete binding calls this, passing the views it located in the layout;
     * localFieldCount is the number of observable slots the base ViewDataBinding must track.
     */
    protected DialogImDetailContainerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout content, StateView stateView) {
        super(bindingComponent, root, localFieldCount);
        this.content = content;
        this.stateView = stateView;
    }

    @NonNull
    public static DialogImDetailContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImDetailContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogImDetailContainerBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_detail_container, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogImDetailContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImDetailContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent, the root is inflated detached (null parent, attachToRoot false), so its
        // layout params are not resolved against any container and the caller must add the view
        // itself.
        return (DialogImDetailContainerBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_detail_container, null, false, bindingComponent);
    }

    public static DialogImDetailContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogImDetailContainerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Uses the base class lookup for this layout id, so the view must come from
        // dialog_im_detail_container for the cast to succeed.
        return (DialogImDetailContainerBinding)bind(bindingComponent, view, R.layout.dialog_im_detail_container);
    }
}
