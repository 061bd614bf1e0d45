/*
 * Binding for one account row that copies an OperateAccount's nickname, user id and avatar URL
 * into the row views. setItem records the item, sets a dirty bit and requests a rebind.
 * executeBindings later takes the flags under the lock and, when a new item or a full rebind is
 * pending, sets both texts and hands the avatar view and URL to
 * OperateAccountListFragment.loadAvatarUrl.
 */
package com.renlaro.app.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaro.app.account.BR;
import com.renlaro.app.account.R;
import com.renlaro.app.account.operateaccount.OperateAccountList;
import com.renlaro.app.account.operateaccount.OperateAccountListFragment;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class ItemViewOperateAccountBindingImpl extends ItemViewOperateAccountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the switch button has an id, so it lands in slot 4; slots 0 to 3 hold the root,
        // avatar, nickname and uid views, which are found by binding tags.
        sViewsWithIds.put(R.id.btn_switch, 4);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView nicknameView;
    @NonNull
    private final TextView uidView;

    /**
     * Bits: 0x1 means the item was replaced and 0x2 means a full rebind from invalidateAll; the
     * mask 0x3 covers both.
     */
    private long dirtyFlags = -1;
    public ItemViewOperateAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemViewOperateAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With zero observable fields the row never watches the item, so a change inside the same
        // item shows only after setItem or invalidateAll.
        super(bindingComponent, root, 0
            , (ImageLoadView) bindings[1]
            , (Button) bindings[4]
            );
        this.avatarView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nicknameView = (TextView) bindings[2];
        this.nicknameView.setTag(null);
        this.uidView = (TextView) bindings[3];
        this.uidView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variableVal) {
        boolean variableSet = true;
        switch(variableId) {
            // The layout's variable is named account, so BR.account routes to setItem even though
            // the field is called item.
            case BR.account : {
                setItem((OperateAccountList.OperateAccount) variableVal);
                break;
            }
            default: {
                variableSet = false;
            }
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable OperateAccountList.OperateAccount item) {
        super.item = item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable slots are registered, so no change callback arrives here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        com.renlaro.app.account.operateaccount.OperateAccountList.OperateAccount item = this.item;

        java.lang.String itemNickname = null;
        java.lang.String itemAvatarUrl = null;
        int itemUserId = 0;
        java.lang.String javaLangStringValueOfitemUserId = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves the nickname and URL null and userId at 0, so the uid view
                // shows "0"; for example, userId 1024 shows "1024".
                if (item != null) {
                    // read item.nickname
                    itemNickname = item.getNickname();
                    // read item.userId
                    itemUserId = item.getUserId();
                    // read item.avatarUrl
                    itemAvatarUrl = item.getAvatarUrl();
                }


                // read String.valueOf(item.userId)
                javaLangStringValueOfitemUserId = java.lang.String.valueOf(itemUserId);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs for either bit, so a new item or invalidateAll refreshes all three views.
            OperateAccountListFragment.loadAvatarUrl(this.avatarView, itemAvatarUrl);
            TextViewBindingAdapter.setText(this.nicknameView, itemNickname);
            TextViewBindingAdapter.setText(this.uidView, javaLangStringValueOfitemUserId);
        }
    }
}
