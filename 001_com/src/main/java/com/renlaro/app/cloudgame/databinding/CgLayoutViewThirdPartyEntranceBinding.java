/*
 * Binding base for the cg_layout_view_third_party_entrance layout, holding two bindable variables,
 * a ThirdPartyEntranceVM and an EntranceView, instead of view fields. Getters return what was last
 * set. CgLayoutViewThirdPartyEntranceBindingImpl implements the abstract setters, which mark the
 * binding dirty and request a rebind. The inflate overloads go through DataBindingUtil.inflate
 * with this layout id, the bind overloads go through the inherited bind, and forms without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.renlaro.app.cloudgame.databinding;

import com.renlaro.app.cloudgame.R;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.cloudgame.floatview.viewmodel.ThirdPartyEntranceVM;
import com.renlaro.app.libraries.channel.EntranceView;

public abstract class CgLayoutViewThirdPartyEntranceBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected ThirdPartyEntranceVM viewModel;
    /**
     * Set through setLaunchInfo, which the implementation also reaches through setVariable under
     * the BR.presenter id.
     */
    @android.databinding.Bindable
    protected EntranceView launchInfo;
    
    /**
     * No view references are passed; localFieldCount counts observable fields, and the
     * implementation passes 1 for the tool list LiveData.
     */
    protected CgLayoutViewThirdPartyEntranceBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
    ) {
        super(bindingComponent, root_, localFieldCount);
    }

    @Nullable
    public ThirdPartyEntranceVM getViewModel() {
        return viewModel;
    }
    /**
     * Null until setLaunchInfo or setVariable supplies a value.
     */
    @Nullable
    public EntranceView getLaunchInfo() {
        return launchInfo;
    }

    /**
     * Both setters accept null; the implementation then hands a null list or null launch info on
     * to the item loader.
     */
    public abstract void setViewModel(@Nullable ThirdPartyEntranceVM viewModel);
    public abstract void setLaunchInfo(@Nullable EntranceView launchInfo);

    @android.support.annotation.NonNull
    public static CgLayoutViewThirdPartyEntranceBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgLayoutViewThirdPartyEntranceBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        return (CgLayoutViewThirdPartyEntranceBinding)DataBindingUtil.inflate(inflater, R.layout.cg_layout_view_third_party_entrance, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static CgLayoutViewThirdPartyEntranceBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static CgLayoutViewThirdPartyEntranceBinding inflate(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent or attach, so the caller must add getRoot() to a view tree.
        return (CgLayoutViewThirdPartyEntranceBinding)DataBindingUtil.inflate(inflater, R.layout.cg_layout_view_third_party_entrance, null, false, bindingComponent);
    }
    public static CgLayoutViewThirdPartyEntranceBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static CgLayoutViewThirdPartyEntranceBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable DataBindingComponent bindingComponent) {
        return (CgLayoutViewThirdPartyEntranceBinding)bind(bindingComponent, view, R.layout.cg_layout_view_third_party_entrance);
    }
}
