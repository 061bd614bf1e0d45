/*
 * Implements the chatting state binding for a layout without variables, so its work is finding
 * views. A static table assigns nine view ids to slots 1 to 9, mapBindings fills a 10-slot array
 * with the root in slot 0, and the private constructor hands the slots to the base fields. Only
 * invalidateAll sets the dirty flag, and executeBindings clears it without updating any view.
 */
package com.renlaro.app.cloudgame.databinding;

import com.renlaro.app.cloudgame.R;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * cg_help_play_dialog_chatting_state 布局的数据绑定实现，无绑定变量。
 */
public class CgHelpPlayDialogChattingStateBindingImpl extends CgHelpPlayDialogChattingStateBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.iv_close, 1);
        viewsWithIds.put(R.id.cb_mic, 2);
        viewsWithIds.put(R.id.cb_sound, 3);
        viewsWithIds.put(R.id.tv_time, 4);
        viewsWithIds.put(R.id.tv_content_prefix, 5);
        viewsWithIds.put(R.id.tv_content, 6);
        viewsWithIds.put(R.id.tv_content_suffix, 7);
        viewsWithIds.put(R.id.btn_disconnect, 8);
        viewsWithIds.put(R.id.im_avatar, 9);
    }

    // views
    @NonNull
    private final FrameLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;

    public CgHelpPlayDialogChattingStateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }
    private CgHelpPlayDialogChattingStateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order: 8 disconnect, 2 mic, 3 sound, 9 avatar, 1 close, 6
        // content, 5 prefix, 7 suffix, 4 time, matching the table above.
        super(bindingComponent, root, 0
            , (TextView) bindings[8]
            , (CheckBox) bindings[2]
            , (CheckBox) bindings[3]
            , (ImageLoadView) bindings[9]
            , (ImageView) bindings[1]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
        );

        this.rootLayout = (FrameLayout) bindings[0];
        // Clearing the root tag and then calling setRootTag links the root view to this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Called last so the new binding starts with a pending rebind; hasPendingBindings stays
        // true until executeBindings runs.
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
        long dirtyFlags = 0;
        // The flags are swapped to 0 under the lock, and there is nothing to apply afterwards.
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
