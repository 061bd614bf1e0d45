/*
 * Shows the operate accounts of the signed-in user and switches to one on tap. createContentView
 * must run before onContentViewCreated, which uses the view model and RecyclerView it sets up. The
 * fragment then feeds the view model's account list into the adapter and its loading flag into a
 * dialog, and starts the load. A tap on a row's switch button reaches onAccountSelected, the view
 * model stores the new login session, and a dialog offers to end the process.
 */
package com.renlaro.app.account.operateaccount;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.account.R;
import com.renlaro.app.account.databinding.AccountFragmentOperateAccountBinding;
import com.renlaro.app.account.databinding.ItemViewOperateAccountBinding;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;

import java.util.ArrayList;

public class OperateAccountListFragment extends BaseBizRootViewFragment implements OnAccountSelectListener {

    private OperateAccountBinder viewBinder;
    private OperateAccountVM viewModel;

    private RecyclerView recyclerView;

    private LottieLoadingDialog loadingDialog;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountFragmentOperateAccountBinding binding =
            DataBindingUtil.inflate(inflater, R.layout.account_fragment_operate_account, container, false);

        viewBinder = new OperateAccountBinder(binding, OperateAccountVM.class, this, this);
        viewModel = viewBinder.getViewModel();
        recyclerView = binding.recyclerView;
        binding.backView.setOnClickListener(OperateAccountListFragment::goBack);

        return binding.getRoot();
    }

    private static void goBack(View v) {
        Navigation.goBack();
    }

    @Override
    public void onContentViewCreated() {
        // The adapter starts empty and gets this fragment as its listener, which item holders cast
        // back to OnAccountSelectListener.
        ReplyAdapter adapter =
            new ReplyAdapter(getContext(), new ArrayList(), R.layout.item_view_operate_account,
                OperateAccountItemViewHolder.class, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Observers are registered before the load starts, so its results reach the adapter and
        // the dialog; LiveData also delivers the current values at once, an empty list and false.
        viewModel.getAccountList().observe(this, adapter::setData);
        viewModel.getLoading().observe(this, this::showLoading);
        viewModel.loadAccountList();
    }

    /**
     * A null value counts as hide. Hiding acts only on a dialog that is still showing, and then
     * drops the reference.
     */
    private void showLoading(Boolean show) {
        if (show != null && show) {
            loadingDialog = new LottieLoadingDialog(getContext());
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAccountSelected(OperateAccountList.OperateAccount operateAccount) {
        // The confirm step runs only after a successful switch; failures are reported by the view
        // model itself.
        viewModel.switchAccount(operateAccount, (Boolean refresh) -> confirmSwitch(operateAccount, refresh));
    }

    private void confirmSwitch(OperateAccountList.OperateAccount operateAccount, Boolean refresh) {
        // Nothing is shown when refresh is false; the view model in this document only ever passes
        // true.
        if (refresh) {
            // 提示是否要杀进程
            MessageDialog confirm = new MessageDialog(getContext());
            confirm.setConfirmVisible(true);
            confirm.setCancelVisible(true);

            confirm.setConfirmText("杀进程");
            confirm.setCancelText("不杀");
            confirm.setContent("已经切换到" + operateAccount.getUserId() + "，杀进程重启后生效");
            confirm.setSubContent("是否现在杀进程");
            // Only confirm gets a listener; it ends the process with status 1.
            confirm.setConfirmListener(OperateAccountListFragment::exitProcess);
            confirm.show();
        }
    }

    private static void exitProcess(View v) {
        System.exit(1);
    }

    public static class OperateAccountItemViewHolder extends BaseViewHolder {

        private final ItemViewOperateAccountBinding binding;

        @Override
        public void onItemSelected(Object data) {
            bindAccount((OperateAccountList.OperateAccount)data);
        }

        public OperateAccountItemViewHolder(View itemView) {
            super(itemView);
            binding = ItemViewOperateAccountBinding.bind(itemView);
        }

        /**
         * Calls the base onItemSelected first, then pushes the account into the binding and
         * flushes it at once. The click listener is replaced on every bind, so it always carries
         * the row's current account.
         */
        public void bindAccount(OperateAccountList.OperateAccount operateAccount) {
            super.onItemSelected(operateAccount);
            binding.setItem(operateAccount);
            binding.executePendingBindings();
            binding.switchButton.setOnClickListener((View v) -> onItemClick(operateAccount, v));
        }

        private void onItemClick(OperateAccountList.OperateAccount operateAccount, View v) {
            OnAccountSelectListener listener = (OnAccountSelectListener)getListener();
            if (listener != null) {
                listener.onAccountSelected(operateAccount);
            }
        }
    }

    /**
     * A null or empty URL loads nothing, leaving whatever the view already shows.
     */
    @BindingAdapter("avatarUrl")
    public static void loadAvatarUrl(ImageLoadView imageView, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoadHelper.loadImage(imageView, avatarUrl, ImageLoadHelper.getDefaultOptions());
        }
    }
}
