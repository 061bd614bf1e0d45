/*
 * Passes the view model's tool list and the launch info to BindAdapterUtil.loadGameLaunchInfoItems
 * on the root LinearLayout. The setters and setVariable store a variable, set its dirty bit and
 * request a rebind. executeBindings then reads the view model's LiveData, registers it as observed
 * field 0 and passes its current value on. When that LiveData changes, onFieldChange sets bit 0x1,
 * so the next pass reloads the items.
 */
package com.renlaro.app.cloudgame.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.cloudgame.BR;
import com.renlaro.app.cloudgame.floatview.viewmodel.ThirdPartyEntranceVM;
import com.renlaro.app.cloudgame.util.BindAdapterUtil;
import com.renlaro.app.libraries.channel.EntranceView;
import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

/**
 * cg_layout_view_third_party_entrance 布局的数据绑定实现，
 * 将 viewModel 中的工具列表与 launchInfo 绑定到根布局。
 */
public class CgLayoutViewThirdPartyEntranceBindingImpl extends CgLayoutViewThirdPartyEntranceBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Bits: 0x1 means the tool list LiveData changed, 0x2 viewModel set, 0x4 launchInfo set, 0x8
     * full invalidation.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final LinearLayout mboundView0;
    public CgLayoutViewThirdPartyEntranceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private CgLayoutViewThirdPartyEntranceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
        );
        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only the full-invalidation bit is set; it lies inside the 0xf mask, so the next
                // executeBindings reads both variables.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable ids are compared against the BR ids; an unknown id returns
        // false and is not stored.
        if (BR.vm == variableId) {
            setViewModel((ThirdPartyEntranceVM) variable);
        }
        else if (BR.presenter == variableId) {
            setLaunchInfo((EntranceView) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ThirdPartyEntranceVM ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    @Override
    public void setLaunchInfo(@Nullable EntranceView LaunchInfo) {
        this.launchInfo = LaunchInfo;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Local field 0 is the LiveData registered in executeBindings, so its changes arrive
            // here.
            return onToolInfoChanged((LiveData<List<GameToolInfo>>) object, fieldId);
        }
        return false;
    }
    private boolean onToolInfoChanged(LiveData<List<GameToolInfo>> Data, int fieldId) {
        // Only the catch-all BR._all id marks the list dirty, and returning true makes the base
        // class schedule a rebind; any other id returns false.
        switch (fieldId) {
            case BR._all :
            synchronized(this) {
                    this.mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ThirdPartyEntranceVM viewModel = this.viewModel;
        EntranceView launchInfo = this.launchInfo;
        java.util.List<GameToolInfo> viewModelData = null;

        // Example: after setLaunchInfo alone the flags are 0x4, and 0x4 & 0xf is non-zero, so the
        // list is re-read here too. A null viewModel leaves the list null and clears the
        // registration.
        if ((dirtyFlags & 0xfL) != 0) {
            LiveData<List<GameToolInfo>> viewModelData1 = null;
            if (viewModel != null) {
                viewModelData1 = viewModel.getToolList();
            }
            updateLiveDataRegistration(0, viewModelData1);
            if (viewModelData1 != null) {
                viewModelData = viewModelData1.getValue();
            }
        }
        if ((dirtyFlags & 0xfL) != 0) {
            // Both checks use the same 0xf mask, so any change re-runs the item loader with the
            // current list and launch info.
            BindAdapterUtil.loadGameLaunchInfoItems(this.mboundView0, viewModelData, launchInfo);
        }
    }
}
