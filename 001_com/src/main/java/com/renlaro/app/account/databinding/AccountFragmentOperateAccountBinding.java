/*
 * Typed binding for the account_fragment_operate_account layout: it exposes the back TextView and
 * the RecyclerView, holds the vm and presenter variables, and offers static inflate and bind
 * factories. Each factory passes R.layout.account_fragment_operate_account to DataBindingUtil and
 * casts the result to this type, which AccountFragmentOperateAccountBindingImpl fills in.
 */
package com.renlaro.app.account.databinding;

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
import android.widget.TextView;

import com.renlaro.app.account.R;
import com.renlaro.app.account.operateaccount.OperateAccountBinder;
import com.renlaro.app.account.operateaccount.OperateAccountVM;

public abstract class AccountFragmentOperateAccountBinding extends ViewDataBinding {
    @NonNull
    public final TextView backView;

    @NonNull
    public final RecyclerView recyclerView;

    @Bindable
    protected OperateAccountVM vm;

    @Bindable
    protected OperateAccountBinder presenter;

    /**
     * _localFieldCount is the number of observable slots the base class tracks; the Impl passes 1,
     * for the vm's content state LiveData.
     */
    protected AccountFragmentOperateAccountBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , TextView backView
        , RecyclerView recyclerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backView = backView;
        this.recyclerView = recyclerView;
    }

    public abstract void setVm(@Nullable OperateAccountVM vm);

    @Nullable
    public OperateAccountVM getVm() {
        return vm;
    }

    public abstract void setPresenter(@Nullable OperateAccountBinder presenter);

    @Nullable
    public OperateAccountBinder getPresenter() {
        return presenter;
    }

    @NonNull
    public static AccountFragmentOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component use DataBindingUtil.getDefaultComponent().
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AccountFragmentOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (AccountFragmentOperateAccountBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_operate_account, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static AccountFragmentOperateAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and never attaches, so the caller must add the root view itself.
     */
    @NonNull
    public static AccountFragmentOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (AccountFragmentOperateAccountBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_operate_account, null, false, bindingComponent);
    }

    public static AccountFragmentOperateAccountBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds a view that is already inflated instead of inflating one; the module mapper throws
     * when the view's tag is not this layout's.
     */
    public static AccountFragmentOperateAccountBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (AccountFragmentOperateAccountBinding)bind(bindingComponent, view, R.layout.account_fragment_operate_account);
    }
}
