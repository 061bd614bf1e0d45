/*
 * Abstract fragment whose content is a data-binding layout: createContentView inflates the
 * subclass's layout without attaching it, asks the subclass for its view model, and makes the
 * fragment the binding's lifecycle owner. It then hands the binding root to
 * BaseBizRootViewFragment, which keeps it.
 */
package com.renlaro.app.businessbase.basemvvm;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;

public abstract class BaseVMFragment<B extends ViewDataBinding, VM extends BaseViewModel> extends BaseBizRootViewFragment {

    protected B binding;
    protected VM viewModel;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), rootContainer, false);
        viewModel = createViewModel();
        // With the fragment as owner, LiveData used in the layout updates views only while the
        // fragment is started.
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    protected abstract @LayoutRes
    int getLayoutId();

    protected abstract VM createViewModel();

    @Override
    public void onContentViewCreated() {
        // do nothing
    }
}
