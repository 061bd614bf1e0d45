/*
 * Concrete binding for the fragment_base_sk_mvvm layout with a LinearLayout root and no other
 * mapped views. It routes the vm and presenter variable ids to the two setters and tracks pending
 * work in a dirty-flag word guarded by the instance lock. executeBindings only clears those flags,
 * so setting a variable changes no view.
 */
package com.renlaro.app.businessbase.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.businessbase.basemvvm.BindingHost;

public class FragmentBaseSkMvvmBindingImpl extends FragmentBaseSkMvvmBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts bindingsInclude;
    @Nullable
    private static final SparseIntArray viewsIdMap;
    static {
        bindingsInclude = null;
        viewsIdMap = null;
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it before any binding
     * runs.
     */
    private long dirtyFlags = -1;
    @NonNull
    private final LinearLayout rootLayout;

    public FragmentBaseSkMvvmBindingImpl(@Nullable DataBindingComponent _bindingComponent, @NonNull View _root) {
        // mapBindings walks the view tree into one slot per mapped view; the count of 1 is the
        // root alone, which the private constructor reads from index 0.
        this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 1, bindingsInclude, viewsIdMap));
    }
    private FragmentBaseSkMvvmBindingImpl(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
        // Zero local fields means no observable is registered, which is why onFieldChange always
        // returns false.
        super(_bindingComponent, _root, 0);
        rootLayout = (LinearLayout) _bindings[0];
        rootLayout.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding can find it from the
        // view later.
        setRootTag(_root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value makes hasPendingBindings true until executeBindings resets it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any other id so callers can tell the variable is not declared here; a
        // value of the wrong type throws ClassCastException at the cast.
        if (com.renlaro.app.businessbase.BindingIds.VM == variableId) {
            setViewModel((BaseViewModel) variable);
        }
        else if (com.renlaro.app.businessbase.BindingIds.PRESENTER == variableId) {
            setBindingHost((com.renlaro.app.businessbase.basemvvm.BindingHost) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BaseViewModel viewModel) {
        // Only stores the value; no dirty bit is set, so hasPendingBindings is unaffected.
        this.viewModel = viewModel;
    }
    @Override
    public void setBindingHost(@Nullable BindingHost bindingHost) {
        this.bindingHost = bindingHost;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and reset happen under one lock so an invalidateAll on another thread cannot slip
        // between them and be lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }
}
