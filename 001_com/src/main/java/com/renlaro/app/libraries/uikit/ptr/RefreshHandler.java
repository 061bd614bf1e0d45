package com.renlaro.app.libraries.uikit.ptr;

import android.view.View;

/**
 * A {@link PtrHandler} written as canRefresh/onRefresh; both may be left as they are.
 */
public abstract class RefreshHandler implements PtrHandler {

    public boolean canRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrHandler.super.checkCanDoRefresh(frame, content, header);
    }

    public void onRefresh(PtrFrameLayout frame) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canRefresh(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }
}
