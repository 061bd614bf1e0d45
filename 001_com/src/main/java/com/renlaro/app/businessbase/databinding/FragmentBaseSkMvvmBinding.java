/*
 * Typed binding class for the fragment_base_sk_mvvm layout. It holds two bindable variables, a
 * view model and a binding host. It offers static factories that inflate or bind that layout
 * through DataBindingUtil. The setters are abstract and FragmentBaseSkMvvmBindingImpl implements
 * them.
 */
package com.renlaro.app.businessbase.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.businessbase.basemvvm.BindingHost;

public abstract class FragmentBaseSkMvvmBinding extends ViewDataBinding {

    @Bindable
    protected BaseViewModel viewModel;
    @Bindable
    protected BindingHost bindingHost;

    protected FragmentBaseSkMvvmBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable public BaseViewModel getViewModel() {
        return viewModel;
    }

    @Nullable public BindingHost getBindingHost() {
        return bindingHost;
    }

    public abstract void setViewModel(@Nullable BaseViewModel viewModel);
    public abstract void setBindingHost(@Nullable BindingHost bindingHost);

    @NonNull
    public static FragmentBaseSkMvvmBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the global default component, which is null unless one was set through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBaseSkMvvmBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast assumes DataBindingUtil maps this layout id to a subclass of this type;
        // otherwise it throws ClassCastException.
        return (FragmentBaseSkMvvmBinding)DataBindingUtil.inflate(inflater, com.renlaro.app.businessbase.R.layout.fragment_base_sk_mvvm,
                root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentBaseSkMvvmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentBaseSkMvvmBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, so the root gets no layout params from a parent
        // and the caller must add the view itself.
        return (FragmentBaseSkMvvmBinding)DataBindingUtil.inflate(inflater, com.renlaro.app.businessbase.R.layout.fragment_base_sk_mvvm,
                null, false, bindingComponent);
    }

    public static FragmentBaseSkMvvmBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentBaseSkMvvmBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Uses ViewDataBinding's protected bind, which binds an already inflated view instead of
        // inflating a new one; the view must come from this layout.
        return (FragmentBaseSkMvvmBinding)bind(bindingComponent, view, com.renlaro.app.businessbase.R.layout.fragment_base_sk_mvvm);
    }
}
