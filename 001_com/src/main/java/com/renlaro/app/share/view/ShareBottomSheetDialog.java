/*
 * Bottom-sheet dialog that sizes its window to the screen height minus the status bar and opens
 * fully expanded. setContentView remembers the supplied view. On start, that view's parent is used
 * to reach the sheet's BottomSheetBehavior and force the expanded state, and any failure is only
 * logged.
 */
package com.renlaro.app.share.view;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.LogFacade;

public class ShareBottomSheetDialog extends BottomSheetDialog {

    private View contentView;

    public ShareBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //完全展开page
        int height = DensityUtil.getScreenHeight(getContext()) - DensityUtil.getStatusBarHeight();
        final Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Kept for onStart. If setContentView was never called this stays null, and the lookup in
        // onStart throws into its catch.
        this.contentView = view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Assumes the content's parent is the FrameLayout carrying the sheet behavior. A
            // failed cast or lookup is logged and the sheet keeps its default state.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) contentView.getParent());
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            LogFacade.warnObject(e);
        }
    }

}
