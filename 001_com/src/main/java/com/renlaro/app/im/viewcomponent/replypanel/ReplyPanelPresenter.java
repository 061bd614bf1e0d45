/*
 * Shows and hides the reply preview panel through InputReplyPanelVM. showReply binds the message,
 * then after a 200 ms delay measures the container at its current width and caps its height at 124
 * dp, or sets it to wrap content when it fits.
 */
package com.renlaro.app.im.viewcomponent.replypanel;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.basemvvm.ViewModelHolder;
import com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBinding;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.DensityUtil;

/**
 * 回复消息面板
 */
public class ReplyPanelPresenter extends ViewModelHolder<ImLayoutMessageSendBarReplyPanelBinding, InputReplyPanelVM> {

    public ReplyPanelPresenter(ImLayoutMessageSendBarReplyPanelBinding binding,
        Fragment fragment) {
        super(binding, InputReplyPanelVM.class, fragment, fragment);
    }

    public void hidePanel() {
        // Only visibility changes; the bound content and the container height stay as they were.
        viewModel.setPanelVisible(false);
    }

    public void showReply(MessageInfo messageInfo) {
        viewModel.bindMessage(messageInfo);
        // The height is adjusted 200 ms after bindMessage publishes the content, not in the same
        // call.
        AppTaskExecutor.runDelayed(200, () -> {
            adjustPanelHeight();
        });
    }

    private void adjustPanelHeight() {
        // Exact current width with unspecified height gives the content's natural height at that
        // width.
        getBinding().container.measure(
            View.MeasureSpec.makeMeasureSpec(getBinding().container.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = getBinding().container.getMeasuredHeight();
        // Cap converted to pixels; at density 3 it is 372 px, so content measuring 400 px is fixed
        // at 372 px while 300 px goes to wrap content.
        int maxHeight = DensityUtil.dpToPx(binding.container.getContext(), 124f);
        if (height > maxHeight) {
            getBinding().container.getLayoutParams().height = maxHeight;
        } else
            getBinding().container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The layout params are changed in place, so a relayout must be requested for the new
        // height to apply.
        getBinding().container.requestLayout();
    }
}
