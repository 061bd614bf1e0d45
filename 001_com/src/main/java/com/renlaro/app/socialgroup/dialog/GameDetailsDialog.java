package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaro.app.businessbase.webview.BaseWebDialog;
import com.renlaro.app.businessbase.webview.WebViewFragment;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.socialgroup.view.DialogToolBar;
import com.renlaro.app.stat.BizLogBuilder;

public class GameDetailsDialog extends BaseWebDialog {
    private DialogToolBar toolBar;

    @Override
    protected View createSheetContent(ViewGroup parent) {
        LinearLayout rootView =
            (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_game_details, parent, false);

        toolBar = (DialogToolBar) rootView.findViewById(R.id.tool_bar);
        toolBar.setTitle("游戏详情");
        toolBar.setOnCloseListener(v -> dismissSheet());

        webViewFragment = new WebViewFragment();
        Bundle bundle = new BundleBuilder()
            .putString("url", BundleUtils.getString(getExtras(), "url"))
            .putBoolean("fullscreen", true).getBundle();
        webViewFragment.setExtras(bundle);
        getChildFragmentManager().beginTransaction()
            .replace(R.id.web_view_container, webViewFragment).commitAllowingStateLoss();

        return rootView;
    }


    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);

        BizLogBuilder.map("association_info_click").putValue("status", "sq").putValue("game_id", BundleUtils.getLong(savedInstanceState,
            "gameId")).commitAsync();
    }
}
