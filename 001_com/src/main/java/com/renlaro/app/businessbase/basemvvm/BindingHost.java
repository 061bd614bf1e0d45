/*
 * Contract exposing a binding, its view model and its root view; ViewModelHolder implements it.
 */
package com.renlaro.app.businessbase.basemvvm;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingHost<Bind extends ViewDataBinding,VM extends BaseViewModel>{

    Bind getBinding();

    VM getViewModel();

    View getRootView();
}
