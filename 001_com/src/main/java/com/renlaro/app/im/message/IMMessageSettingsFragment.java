/*
 * Builds the chat settings screen for a one-to-one conversation with the user whose id arrives in
 * the extras. After the base fragment creates the adapter, loadSettings looks up the user, then
 * the conversation, and then posts the row building through AppTaskExecutor. The rows are a user
 * card, pin and mute switches when the conversation was found, and a block switch. A change to the
 * block switch goes to the blacklist service and is rolled back on error. Nothing is shown if the
 * id is too short or the user lookup returns null.
 */
package com.renlaro.app.im.message;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.gardero.accountsdk.base.util.BundleBuilder;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.im.core.entity.ConversationInfo;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.im.message.model.MessageSelectOptions;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsInnerDividerViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsOuterDividerViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsTitleSwitchViewHolder;
import com.renlaro.app.im.message.viewholder.setting.IMSettingsUserViewHolder;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;

public class IMMessageSettingsFragment extends IMSettingsBaseFragment {
    /**
     * Stays null when the conversation lookup returns nothing, and that hides the pin and mute
     * rows.
     */
    private ConversationInfo conversation;
    private String targetUserId;
    /**
     * Starting state of the block switch, read from the black_status extra. It is not refreshed
     * from the server in this class.
     */
    private boolean blocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read once here, before onContentViewCreated calls loadSettings.
        targetUserId = BundleUtils.getString(getExtras(), "userId");
        blocked = BundleUtils.getBoolean(getExtras(), "black_status");
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // Must follow super.onContentViewCreated, which creates the adapter showSettings adds to.
        loadSettings();
    }

    private void loadSettings() {
        // A null id, or an id of five characters or fewer, stops here and leaves the list empty.
        if (targetUserId == null || targetUserId.length() <= 5) {
            return;
        }
        MessageCenter.getInstance().getUser(targetUserId, new UserCallback() {

            @Override
            public void onGetUser(@Nullable User user) {
                if (user == null) {
                    // When there is no user, no rows are added at all, not even the dividers.
                    return;
                }
                // Runs only after a non-null user is found, so showSettings below always gets that
                // user.
                MessageCenter.getInstance().getChatApi()
                    .fetchConversationInfo(1, targetUserId, new QueryCallback<ConversationInfo>() {

                        @Override
                        public void onQueryFinish(@Nullable final ConversationInfo data) {
                            onConversationLoaded(data);
                        }

                        public void onConversationLoaded(@Nullable final ConversationInfo data) {
                            // Rows are built through AppTaskExecutor.post, after the query
                            // returns.
                            AppTaskExecutor.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (data != null) {
                                        // A null result keeps whatever conversation was set
                                        // before, which is null on a first load.
                                        conversation = data;
                                    }

                                    showSettings(user);
                                }
                            });
                        }
                    });
            }
        });
    }

    /**
     * Appends rows to the adapter in display order: top gap, user card and its gap, pin switch and
     * divider, mute switch and divider, then the block switch. Each call appends, so calling it
     * twice duplicates the rows.
     */
    private void showSettings(User user) {
        //顶部空白
        MessageSelectOptions outerDivider = new MessageSelectOptions(IMSettingsOuterDividerViewHolder.getViewType());
        adapter.addItem(TypedItem.wrapWithType(outerDivider, IMSettingsOuterDividerViewHolder.getViewType()));

        if (user != null) {
            //顶部用户
            final MessageSelectOptions userItem =
                new MessageSelectOptions(IMSettingsUserViewHolder.getViewType());
            userItem.label = user.name;
            // The user row uses the hint field to carry the avatar URL.
            userItem.hint = user.avatar;
            userItem.setClickListener(new MessageSelectOptions.ClickCallback() {

                @Override
                public void onClick() {
                    // Long.valueOf throws NumberFormatException if the user id is not numeric.
                    Navigation.jumpToRouteWithParams(PageType.userPage,
                        new BundleBuilder().putLong("userId", Long.valueOf(user.userId)).getBundle());
                }
            });
            adapter.addItem(TypedItem.wrapWithType(userItem, IMSettingsUserViewHolder.getViewType()));
            //顶部空白
            MessageSelectOptions userItemOuterDivider =
                new MessageSelectOptions(IMSettingsOuterDividerViewHolder.getViewType());
            adapter.addItem(TypedItem.wrapWithType(userItemOuterDivider,
                IMSettingsOuterDividerViewHolder.getViewType()));
        }

        if (conversation != null) {
            //置顶
            final MessageSelectOptions topOption = new MessageSelectOptions(IMSettingsTitleSwitchViewHolder.getViewType());
            topOption.label = "置顶聊天";
            // The starting switch states come from MessageCenter, not from fields read directly
            // off the conversation.
            topOption.checked = MessageCenter.getInstance().isConversationTop(conversation);
            topOption.setCheckedListener(new MessageSelectOptions.CheckedCallback() {

                @Override
                public void onCheckedChanged(boolean checked) {
                    // Writes the new state through MessageCenter, then copies it into the row
                    // model so that a rebind shows the same value.
                    MessageCenter.getInstance().setConversationTop(conversation, checked);
                    topOption.checked = checked;
                }
            });
            adapter.addItem(TypedItem.wrapWithType(topOption, IMSettingsTitleSwitchViewHolder.getViewType()));
            MessageSelectOptions innerDivider = new MessageSelectOptions(IMSettingsInnerDividerViewHolder.getViewType());
            adapter.addItem(TypedItem.wrapWithType(innerDivider, IMSettingsInnerDividerViewHolder.getViewType()));
            //免打扰
            final MessageSelectOptions muteOption = new MessageSelectOptions(IMSettingsTitleSwitchViewHolder.getViewType());
            muteOption.label = "消息免打扰";
            muteOption.checked = MessageCenter.getInstance().isConversationMuted(conversation);
            muteOption.setCheckedListener(new MessageSelectOptions.CheckedCallback() {

                @Override
                public void onCheckedChanged(boolean checked) {
                    MessageCenter.getInstance().setConversationMuted(conversation, checked);
                    muteOption.checked = checked;
                }
            });
            adapter.addItem(TypedItem.wrapWithType(muteOption, IMSettingsTitleSwitchViewHolder.getViewType()));
            MessageSelectOptions innerDivider2 = new MessageSelectOptions(IMSettingsInnerDividerViewHolder.getViewType());
            adapter.addItem(TypedItem.wrapWithType(innerDivider2, IMSettingsInnerDividerViewHolder.getViewType()));
        }

        if (user != null) {
            //屏蔽此人
            final MessageSelectOptions blockOption =
                new MessageSelectOptions(IMSettingsTitleSwitchViewHolder.getViewType());
            blockOption.label = "屏蔽此人";
            // Starts from the extras value, not from a blacklist lookup.
            blockOption.checked = blocked;
            blockOption.setCheckedListener(new MessageSelectOptions.CheckedCallback() {

                @Override
                public void onCheckedChanged(boolean checked) {
                    // The switch already shows the new state before the service answers. On
                    // success, notification_block_him_change is broadcast with the target id and
                    // the new value in args.
                    if (checked) {
                        ServiceLocator.getBlacklistService().addBlacklist(user.userId, new ServiceResultCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                // The event carries targetUserId from the extras, not user.userId.
                                EventRegistry.getInstance().sendEvent("notification_block_him_change", new BundleBuilder()
                                    .putString("userId", targetUserId).putBoolean("args", true).getBundle());
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Reverts the row to unblocked, redraws the list and then shows
                                // the service's message.
                                blockOption.checked = false;
                                adapter.notifyDataSetChanged();
                                ToastUtils.showAppShortToast(message);
                            }
                        });
                    } else {
                        ServiceLocator.getBlacklistService().removeBlacklist(
user.userId, new ServiceResultCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                EventRegistry.getInstance().sendEvent("notification_block_him_change", new BundleBuilder()
                                    .putString("userId", targetUserId).putBoolean("args", false).getBundle());
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Reverts the row to blocked, the state it had before the failed
                                // removal.
                                blockOption.checked = true;
                                adapter.notifyDataSetChanged();
                                ToastUtils.showAppShortToast(message);
                            }
                        });
                    }
                }
            });
            adapter.addItem(TypedItem.wrapWithType(blockOption, IMSettingsTitleSwitchViewHolder.getViewType()));
        }
    }

}
