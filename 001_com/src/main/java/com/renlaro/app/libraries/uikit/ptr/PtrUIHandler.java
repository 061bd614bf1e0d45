package com.renlaro.app.libraries.uikit.ptr;

/**
 * A header that follows the pull. onUIRefreshComplete may run an animation: the frame waits
 * until {@link PtrFrameLayout#onRefreshCompleteAnimationEnd()} before it scrolls the header back.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame, PtrIndicator ptrIndicator);

    void onUIRefreshEnd(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame, boolean success);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
