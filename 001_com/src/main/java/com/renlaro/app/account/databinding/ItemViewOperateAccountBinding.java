/*
 * Typed binding for the item_view_operate_account row: it exposes the avatar ImageLoadView and the
 * switch Button, holds one OperateAccount item, and offers static inflate and bind factories. Each
 * factory passes R.layout.item_view_operate_account to DataBindingUtil and casts the result, and
 * ItemViewOperateAccountBindingImpl supplies setItem.
 */
package com.renlaro.app.account.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renlaro.app.account.R;
import com.renlaro.app.account.operateaccount.OperateAccountList;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class ItemViewOperateAccountBinding extends ViewDataBinding {
    /**
     * Set through setItem and read by the subclass when binding; null is allowed.
     */
    @Bindable
    protected OperateAccountList.OperateAccount item;
    /**
     * _localFieldCount is passed to the base class; the Impl uses 0 because the row observes
     * nothing.
     */
    protected ItemViewOperateAccountBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageLoadView avatarView
        , Button switchButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.switchButton = switchButton;
    }
    public abstract void setItem(@Nullable OperateAccountList.OperateAccount item);

    public @Nullable OperateAccountList.OperateAccount getItem() {
        return item;
    }
    /**
     * Declared after the constructor but still final, so each is assigned exactly once there.
     */
    @NonNull
    public final ImageLoadView avatarView;
    @NonNull
    public final Button switchButton;

    @NonNull
    public static ItemViewOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil.getDefaultComponent() when no component is given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemViewOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemViewOperateAccountBinding) DataBindingUtil.inflate(inflater, R.layout.item_view_operate_account, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemViewOperateAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemViewOperateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent and no attach, so the returned root is not yet in any view hierarchy.
        return (ItemViewOperateAccountBinding)DataBindingUtil.inflate(inflater, R.layout.item_view_operate_account, null, false, bindingComponent);
    }
    public static ItemViewOperateAccountBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds an existing row view; the module mapper throws if its root tag is not this layout's.
     */
    public static ItemViewOperateAccountBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ItemViewOperateAccountBinding)bind(bindingComponent, view, R.layout.item_view_operate_account);
    }
}
