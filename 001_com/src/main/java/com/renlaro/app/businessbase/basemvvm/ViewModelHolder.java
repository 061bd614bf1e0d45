/*
 * Gets a view model from the ViewModelProvider of a fragment or an activity and attaches it to an
 * inflated binding as the vm variable. It also sets the binding's lifecycle owner, and the
 * fragment constructor binds the holder itself as presenter. Subclasses then reach both objects
 * through the BindingHost getters.
 */
package com.renlaro.app.businessbase.basemvvm;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.ViewDataBinding;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.databinding.library.baseAdapters.BR;

/**
 * ViewModelHolder 这个类的作用就是把 Fragment / FragmentActivity 中创建 ViewModel 实例
 * 及 Binding 实例（Bind）的代码统一到 ViewModelHolder 中，同时可以通过泛型拿到Bind（DataBinding 的实例）
 * 和 ViewModel 实例
 */
public abstract class ViewModelHolder<Bind extends ViewDataBinding, VM extends BaseViewModel>
    implements BindingHost<Bind, VM> {

    protected final VM viewModel;
    protected final Bind binding;

    public ViewModelHolder(Bind binding, Class<VM> vmClass, Fragment fragment, LifecycleOwner owner) {
        // The instance is scoped to the fragment, so another holder built for the same fragment
        // gets the same view model while that fragment's store lives.
        viewModel = ViewModelProviders.of(fragment).get(vmClass);
        this.binding = binding;
        this.binding.setLifecycleOwner(owner);
        // If the layout declares no variable with this id, setVariable just returns false and
        // nothing is bound.
        this.binding.setVariable(BR.vm, viewModel);
        this.binding.setVariable(BR.presenter, this);
    }

    @Override
    public View getRootView() {
        return binding.getRoot();
    }

    /**
     * Unlike the fragment constructor, this one does not set the presenter variable, so layouts
     * bound through an activity see no holder.
     */
    public ViewModelHolder(Bind binding, Class<VM> vmClass, FragmentActivity activity, LifecycleOwner owner) {
        viewModel = ViewModelProviders.of(activity).get(vmClass);
        this.binding = binding;
        this.binding.setLifecycleOwner(owner);
        this.binding.setVariable(BR.vm, viewModel);
    }

    @Override
    public Bind getBinding() {
        return binding;
    }

    @Override
    public VM getViewModel() {
        return viewModel;
    }
}
