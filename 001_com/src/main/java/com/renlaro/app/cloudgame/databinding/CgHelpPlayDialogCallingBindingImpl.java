/*
 * Implements the calling dialog binding for a layout with no variables, so its only work is
 * locating three child views and the root FrameLayout. A static table maps each view id to a slot
 * in the array from mapBindings, and the private constructor hands those slots to the base fields.
 * invalidateAll sets the single dirty bit, and executeBindings clears it without updating any
 * view.
 */
package com.renlaro.app.cloudgame.databinding;

import com.renlaro.app.cloudgame.R;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * cg_help_play_dialog_calling 布局的数据绑定实现，无绑定变量。
 */
public class CgHelpPlayDialogCallingBindingImpl extends CgHelpPlayDialogCallingBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Slot 0 holds the root and the ids take slots 1 to 3, which is why mapBindings is asked
        // for 4 slots.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.im_avatar, 1);
        viewsWithIds.put(R.id.tv_content, 2);
        viewsWithIds.put(R.id.btn_cancel, 3);
    }

    // views
    @NonNull
    private final FrameLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;

    public CgHelpPlayDialogCallingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
    }
    private CgHelpPlayDialogCallingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 becomes the cancel button, slot 1 the avatar and slot 2 the content text; no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (ImageLoadView) bindings[1]
            , (TextView) bindings[2]
        );

        this.rootLayout = (FrameLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then links the root to this binding object.
        this.rootLayout.setTag(null);
        setRootTag(root);

        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and reset under the same lock that invalidateAll uses; there is
        // nothing to apply afterwards.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
       }
       return false;
       }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

}
