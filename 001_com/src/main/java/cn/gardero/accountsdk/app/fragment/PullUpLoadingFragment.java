/*
 * Shows the pull-up loading layout, backed by PullupLoadingViewModel, with no logic of its own.
 */
package cn.gardero.accountsdk.app.fragment;

import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.fragment.model.PullupLoadingViewModel;

public class PullUpLoadingFragment extends BaseAccountFragment<PullupLoadingViewModel> {

    @Override
    public int getLayoutId() {
        return R.layout.account_pullup_loading;
    }
}
