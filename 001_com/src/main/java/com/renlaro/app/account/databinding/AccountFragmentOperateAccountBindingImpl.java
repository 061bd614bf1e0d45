/*
 * Binding for the operate-account fragment layout that keeps a StateView in step with the view
 * model's content state. Setting vm, or a change in its state LiveData, sets a bit in dirtyFlags
 * and requests a rebind. executeBindings later takes and clears the flags under the lock,
 * re-registers the LiveData observer and pushes the current value into the StateView. The
 * StateView's empty and retry buttons call back through onItemClick, which asks the vm to reload
 * the account list.
 */
package com.renlaro.app.account.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.account.BR;
import com.renlaro.app.account.R;
import com.renlaro.app.account.operateaccount.OperateAccountBinder;
import com.renlaro.app.account.operateaccount.OperateAccountVM;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.libraries.channel.IndexedClickListener;

public class AccountFragmentOperateAccountBindingImpl extends AccountFragmentOperateAccountBinding implements IndexedClickListener.OnItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with ids go to fixed slots in the bindings array: back to 2 and recycler_view to 3.
     * Slots 0 and 1 hold the root LinearLayout and the StateView, which are found through their
     * binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.back, 2);
        sViewsWithIds.put(R.id.recycler_view, 3);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final StateView stateView;
    @Nullable
    private final View.OnClickListener retryListener;
    @Nullable
    private final View.OnClickListener emptyListener;

    // View Listener Impls
    @Override
    public final void onItemClick(int viewId, View target) {
        // Case 1 matches the index emptyListener was built with, and case 2 matches
        // retryListener's. Either case reloads the account list, and a click while no vm is set
        // does nothing.
        switch(viewId) {
            case 1: {
                boolean vmJavaLangObjectNull = false;
                com.renlaro.app.account.operateaccount.OperateAccountVM retryVM = this.vm;

                vmJavaLangObjectNull = (retryVM) != (null);
                if (vmJavaLangObjectNull) {
                    retryVM.loadAccountList();
                }
                break;
            }
            case 2: {
                boolean vmJavaLangObjectNull = false;
                com.renlaro.app.account.operateaccount.OperateAccountVM retryVM = this.vm;

                vmJavaLangObjectNull = (retryVM) != (null);
                if (vmJavaLangObjectNull) {
                    retryVM.loadAccountList();
                }
                break;
            }
        }
    }

    /**
     * Bits: 0x1 means the state LiveData changed, 0x2 means vm was replaced, and 0x8 means a full
     * rebind from invalidateAll.
     */
    private long dirtyFlags = -1;
    public AccountFragmentOperateAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountFragmentOperateAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[2]
            , (RecyclerView) bindings[3]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.stateView = (StateView) bindings[1];
        this.stateView.setTag(null);
        setRootTag(root);
        // listeners
        retryListener = new IndexedClickListener(this, 2);
        emptyListener = new IndexedClickListener(this, 1);
        // invalidateAll sets 0x8, so the first executeBindings installs the listeners and the
        // state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x8L;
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
        switch(variableId) {
            // Returns false for any other id so the caller knows the variable does not belong to
            // this layout.
            case BR.vm : {
                setVm((OperateAccountVM) variableVal);
                return true;
            }
            case BR.presenter : {
                setPresenter((OperateAccountBinder) variableVal);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVm(@Nullable OperateAccountVM vm) {
        this.vm = vm;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable OperateAccountBinder presenter) {
        this.presenter = presenter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onStateChanged((LiveData<com.renlaro.app.businessbase.ui.StateView.ContentState>) object, fieldId);
        }
        return false;
    }
    private boolean onStateChanged(LiveData<com.renlaro.app.businessbase.ui.StateView.ContentState> ContentState, int fieldId) {
        switch (fieldId) {
            // Only the whole-object change id is handled, because the LiveData registration
            // reports value changes with it; 0x1 makes the next pass re-read the value.
            case BR._all: {
                synchronized (this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and zeroed under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        OperateAccountVM vm = this.vm;
        com.renlaro.app.businessbase.ui.StateView.ContentState vmStateJavaLangObjectNull = null;


        // 0xb is 0x1 | 0x2 | 0x8, so a state change, a new vm or a full rebind all re-read the
        // state. Example: setVm alone gives 0x2; since 0x2 & 0xb is nonzero this block runs, but
        // the 0x8 listener block does not.
        if ((dirtyFlags & 0xbL) != 0) {


                // read vm.state
                LiveData<com.renlaro.app.businessbase.ui.StateView.ContentState> vmState = null;
                if (vm != null) {
                    // read vm.state
                    vmState = vm.getContentState();
                }
                // Registering on every pass moves the observer to the current vm's LiveData, or
                // drops it when vm or its state is null.
                updateLiveDataRegistration(0, vmState);


                if (vmState != null) {
                    // read vm.state.getValue()
                    vmStateJavaLangObjectNull = vmState.getValue();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

                this.stateView.setOnEmptyViewBtnClickListener(this.emptyListener);
                this.stateView.setOnErrorToRetryClickListener(this.retryListener);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // A null vm or a null state passes null to setState.
            this.stateView.setState(vmStateJavaLangObjectNull);
        }
    }
}
