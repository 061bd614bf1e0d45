/*
 * Builds the system message settings list: a divider, a no-disturb switch, another divider and a
 * clear entry, in that order, added to the inherited adapter. Toggling the switch stores the
 * choice in MessageCenter and broadcasts "notification_system_message_no_disturb_changed". The
 * clear entry opens a confirmation dialog, and only its confirm button sends the clear request. On
 * success the unread count is refreshed and "notification_system_message_cleared" is broadcast;
 * SysMessageListFragment.onNotify handles that name by emptying its list. On failure the page only
 * logs and shows a toast.
 */
package com.renlaro.app.im.index;

import android.view.View;

import cn.gardero.hradapter.model.TypedItem;

import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.im.message.IMSettingsBaseFragment;
import com.renlaro.app.im.message.model.MessageSelectOptions;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsOuterDividerViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsTitleMoreViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsTitleSwitchViewHolder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.messageapi.MessageCenter;

public class SysSettingsFragment extends IMSettingsBaseFragment {

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // The rows are built when the content view is created, with the switch's starting state
        // taken from MessageCenter at that moment.
        buildItems();
    }

    @Override
    public String getPageName() {
        return "im_system_settings";
    }


    private void buildItems() {
        // This is read once. A no-disturb change made elsewhere does not show on this switch until
        // the rows are built again.
        boolean enableNoDisturb = MessageCenter.getInstance().isSysMessageNoDisturb();

        // Each option is built with the same view type it is wrapped with, so the adapter picks
        // the matching holder.
        MessageSelectOptions divider1 = new MessageSelectOptions(IMSettingsOuterDividerViewHolder.getViewType());
        adapter.addItem(TypedItem.wrapWithType(divider1, IMSettingsOuterDividerViewHolder.getViewType()));

        MessageSelectOptions noDisturb = new MessageSelectOptions(IMSettingsTitleSwitchViewHolder.getViewType());
        noDisturb.label = "消息免打扰";
        noDisturb.checked = enableNoDisturb;
        noDisturb.setCheckedListener(new MessageSelectOptions.CheckedCallback() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // The new value is stored first, then the change is broadcast, so listeners that
                // read MessageCenter see the updated value.
                MessageCenter.getInstance().setSysMessageNoDisturb(checked);
                sendMessage("notification_system_message_no_disturb_changed", null);
            }
        });
        adapter.addItem(TypedItem.wrapWithType(noDisturb, IMSettingsTitleSwitchViewHolder.getViewType()));

        MessageSelectOptions divider2 = new MessageSelectOptions(IMSettingsOuterDividerViewHolder.getViewType());
        adapter.addItem(TypedItem.wrapWithType(divider2, IMSettingsOuterDividerViewHolder.getViewType()));

        MessageSelectOptions clear = new MessageSelectOptions(IMSettingsTitleMoreViewHolder.getViewType());
        clear.label = "清除系统消息";
        clear.setClickListener(new MessageSelectOptions.ClickCallback() {
            @Override
            public void onClick() {
                // Clearing needs confirmation; this click only opens the dialog.
                showClearDialog();
            }
        });
        adapter.addItem(TypedItem.wrapWithType(clear, IMSettingsTitleMoreViewHolder.getViewType()));
    }

    private void showClearDialog() {
        new MessageDialog(getContext())
            .setSubContent((CharSequence) "确认清除系统消息吗？")
            .setCancelText("取消")
            .setConfirmText("确定")
            .setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent only on confirm. Cancel closes the dialog without any
                    // call.
                    HttpClient.newRequest()
                        .setHost(ChannelHost.NON_CORE)
                        .setApi("/client/1/message.box.clearSysMsg")
                        .execute(new DataResultCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                LogFacade.info("SysSettingsFragment clear onSuccess " + data);
                                // The unread count is refreshed before the cleared notification,
                                // and the list page drops its rows locally instead of reloading.
                                MessageCenter.getInstance().refreshUnreadCount();
                                sendMessage("notification_system_message_cleared", null);
                                ToastUtils.showAppShortToast("系统消息已被清除");
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                LogFacade.info("SysSettingsFragment clear onFailure " + code + " " + message);
                                // The failure toast appends the text that
                                // ChannelKeyParser.rewriteKey builds from the error code and
                                // message.
                                ToastUtils.showAppShortToast("清除系统消息失败、请重试:" + ChannelKeyParser.rewriteKey(code, message));
                            }
                        });
                }
            })
            .show();
    }
}
