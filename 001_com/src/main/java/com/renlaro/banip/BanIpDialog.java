/*
 * Blocking page shown for a banned IP. It inflates the ban layout, sends the report button to the
 * report page, and swallows back presses so the back key cannot dismiss it.
 */
package com.renlaro.banip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.channel.PageRouter;

public class BanIpDialog extends BaseBizRootViewFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.banip_ban_dialog, container, false);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.REPORT.navigate();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled, so it neither closes this page nor
        // navigates back.
        return true;
    }

}
