/*
 * Implements the ring notification binding for a layout with no variables. A static table assigns
 * its five view ids to slots 1 to 5, mapBindings fills a 6-slot array with the root FrameLayout in
 * slot 0, and the private constructor casts the slots into the base fields. invalidateAll sets one
 * dirty bit and schedules a rebind; executeBindings clears it and changes no view.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

/**
 * cg_help_play_window_ring_notification 布局的数据绑定实现，无绑定变量。
 */
public class CgHelpPlayWindowRingNotificationBindingImpl extends CgHelpPlayWindowRingNotificationBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.container, 1);
        viewsWithIds.put(R.id.im_avatar, 2);
        viewsWithIds.put(R.id.tv_user_name, 3);
        viewsWithIds.put(R.id.btn_cancel, 4);
        viewsWithIds.put(R.id.btn_accept, 5);
    }

    // views
    @NonNull
    private final FrameLayout rootLayout;
    // runtime
    private long dirtyFlags = -1;

    public CgHelpPlayWindowRingNotificationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds));
    }
    private CgHelpPlayWindowRingNotificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map as 5 accept, 4 cancel, 1 container, 2 avatar, 3 user name, in the order the
        // base constructor expects.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (Button) bindings[4]
            , (LinearLayout) bindings[1]
            , (ImageLoadView) bindings[2]
            , (TextView) bindings[3]
        );

        this.rootLayout = (FrameLayout) bindings[0];
        // The root loses its layout tag, and setRootTag links it to this binding instead.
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
        // Stays true from construction until the first executeBindings clears the flag.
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
        // Read and reset together under the lock that invalidateAll also takes.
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
