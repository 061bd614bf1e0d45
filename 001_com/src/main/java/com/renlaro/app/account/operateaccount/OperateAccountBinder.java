/*
 * Ties the operate-account layout binding to an OperateAccountVM by passing binding, view-model
 * class, fragment and lifecycle owner unchanged to the ViewModelHolder base; the fragment reads
 * the view model back through getViewModel.
 */
package com.renlaro.app.account.operateaccount;

import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;

import com.renlaro.app.account.databinding.AccountFragmentOperateAccountBinding;
import com.renlaro.app.businessbase.basemvvm.ViewModelHolder;

public class OperateAccountBinder
    extends ViewModelHolder<AccountFragmentOperateAccountBinding, OperateAccountVM> {

    public OperateAccountBinder(AccountFragmentOperateAccountBinding binding, Class<OperateAccountVM> clazz,
        Fragment fragment, LifecycleOwner owner) {
        super(binding, clazz, fragment, owner);
    }

}
