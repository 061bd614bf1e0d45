/*
 * Presenter for the third-party entrance layout. It binds itself and a ThirdPartyEntranceVM to the
 * inflated binding and answers EntranceView callbacks. A launcher state change asks the view model
 * to load tools. Game entry closes any open tool page and detaches the entrance from its parent.
 * showWebDialog opens a tool page in portrait and restores the previous orientation when that page
 * is dismissed.
 */
package com.renlaro.app.libraries.channel;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.databinding.ViewDataBinding;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.basemvvm.BaseViewModel;
import com.renlaro.app.businessbase.basemvvm.BindingHost;
import com.renlaro.app.businessbase.webview.WebDialog;
import com.renlaro.app.cloudgame.databinding.CgLayoutViewThirdPartyEntranceBinding;
import com.renlaro.app.cloudgame.floatview.viewmodel.ThirdPartyEntranceVM;
import com.renlaro.app.model.game.GameToolInfo;

public class ThirdPartyEntrancePresenter implements BindingHost, EntranceView {

    private final CgLayoutViewThirdPartyEntranceBinding binding;
    private final ThirdPartyEntranceVM viewModel;
    private final Fragment fragment;

    /**
     * Last state from onGameLauncher, which is passed on to loadTools.
     */
    private int launcherState;
    private WebDialog webDialog;

    /**
     * Orientation from before the web dialog forced portrait; restoreOrientation puts it back on
     * dismiss.
     */
    private int savedOrientation;

    @Override
    public ViewDataBinding getBinding() {
        return getThirdPartyBinding();
    }

    @Override
    public BaseViewModel getViewModel() {
        return getEntranceViewModel();
    }

    public CgLayoutViewThirdPartyEntranceBinding getThirdPartyBinding() {
        return this.binding;
    }

    @Override
    public View getRootView() {
        return getThirdPartyBinding().getRoot();
    }

    @Override
    public void onGameLauncher(int gameState) {
        launcherState = gameState;
        viewModel.loadTools(launcherState);
        ToastUtils.ignoreMessage("onGameLauncher 回调");
    }

    @Override
    public void onGameIn() {
        // Closes any open tool page before the entrance detaches.
        if (null != webDialog) {
            webDialog.dismiss();
        }
        ToastUtils.ignoreMessage("onGameIn 回调");
        // The instanceof check also covers a null parent, so a second call does nothing here.
        if (binding.getRoot().getParent() instanceof ViewGroup) {
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
        }
    }

    @Override
    public void showWebDialog(GameToolInfo toolInfo) {
        // Saved before portrait is forced, so dismissing the page can return to the prior
        // orientation.
        savedOrientation = fragment.getActivity().getRequestedOrientation();
        fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webDialog = new WebDialog(toolInfo.getUrl(), WebDialog.DialogStyle.LEFT);
        webDialog.setOnDismissListener(this::restoreOrientation);
        // showNow adds the dialog fragment synchronously; the tag is empty.
        webDialog.showNow(fragment.getChildFragmentManager(), "");
    }

    private void restoreOrientation(DialogInterface dialog) {
        // The activity may be gone by the time the dialog is dismissed, so the orientation is
        // restored only while one is attached.
        if(fragment.getActivity() != null) {
            fragment.getActivity().setRequestedOrientation(savedOrientation);
        }
    }

    public ThirdPartyEntranceVM getEntranceViewModel() {
        return this.viewModel;
    }

    public ThirdPartyEntrancePresenter(Fragment fragment, ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates with the caller's parent and attach flag, then makes the fragment the lifecycle
        // owner so bound data follows its lifecycle.
        binding = CgLayoutViewThirdPartyEntranceBinding.inflate(LayoutInflater.from(fragment.getContext()), viewGroup, attachToRoot);
        viewModel = new ThirdPartyEntranceVM();
        binding.setLifecycleOwner(fragment);
        // The presenter itself is bound as the launchInfo variable of the layout.
        binding.setLaunchInfo(this);
        binding.setViewModel(viewModel);
        this.fragment = fragment;
    }
}
