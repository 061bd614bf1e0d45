package com.renlaro.app.libraries.uikit.ptr;

import android.view.View;

/**
 * What a {@link PtrFrameLayout} asks before a pull and tells while refreshing. Only
 * onRefreshBegin has to be written; by default a pull starts when the content is at its top.
 */
public interface PtrHandler {

    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    void onRefreshBegin(PtrFrameLayout frame);

    default void onStatusChanged(int status) {
    }

    default void onRefreshFinish() {
    }

    default void onReset() {
    }

    default void onOffsetChanged(int offset) {
    }
}
