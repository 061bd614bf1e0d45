package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.im.viewcomponent.inputextpanel.InputExtPanelPresenter;
import com.renlaro.app.im.viewcomponent.inputextpanel.InputExtPanelVM;

/**
 * Binding base for the send bar's extension panel: the grid of options (album, camera...) and its
 * view model and presenter variables.
 */
public abstract class ImLayoutMessageInputExtPanelBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    @Bindable
    protected InputExtPanelVM viewModel;

    @Bindable
    protected InputExtPanelPresenter presenter;

    protected ImLayoutMessageInputExtPanelBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(@Nullable InputExtPanelVM viewModel);

    @Nullable
    public InputExtPanelVM getViewModel() {
        return viewModel;
    }

    public abstract void setPresenter(@Nullable InputExtPanelPresenter presenter);

    @Nullable
    public InputExtPanelPresenter getPresenter() {
        return presenter;
    }

    @NonNull
    public static ImLayoutMessageInputExtPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutMessageInputExtPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutMessageInputExtPanelBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_message_input_ext_panel, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutMessageInputExtPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutMessageInputExtPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutMessageInputExtPanelBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_message_input_ext_panel, null, false, bindingComponent);
    }

    public static ImLayoutMessageInputExtPanelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutMessageInputExtPanelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutMessageInputExtPanelBinding)bind(bindingComponent, view, R.layout.im_layout_message_input_ext_panel);
    }
}
