package com.renlaro.app.im.message.viewholder.floatchat;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.gardero.hradapter.viewholder.BaseViewHolder;

import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.im.databinding.ImItemViewFloatMessageConversationBinding;
import com.renlaro.app.im.message.MessageCallback;
import com.renlaro.app.libraries.channel.ConversationEntry;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

import java.util.Objects;

/**
 * 聊天会话页 item viewholder
 */
public class FloatConversationItemViewHolder extends BaseViewHolder<ConversationEntry> {

    private ImItemViewFloatMessageConversationBinding binding;

    @Override
    public void setData(ConversationEntry o) {
        bindItem(o);

    }

    public FloatConversationItemViewHolder(View itemView) {
        super(itemView);
        binding = ImItemViewFloatMessageConversationBinding.bind(itemView);
        // Starts unselected so the first bind begins from a known state.
        setActionsSelected(false);
        binding.rootLayout.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        // The listener comes from the adapter's shared object and may be absent, in which case
        // clicks do nothing.
        MessageCallback messageListener = (MessageCallback) getListener();
        if (messageListener != null) {
            messageListener.onItemEvent(1, item);
        }
    }

    private ConversationEntry item;

    public void bindItem(ConversationEntry item) {
        super.setData(item);
        this.item = item;
        String defaultUid = item.title;
        // The fetch is asynchronous and the holder may be rebound before it answers, so updateUser
        // checks the user still matches the current title.
        MessageCenter.getInstance().fetchUser(defaultUid, user -> updateUser(item, user));
        binding.msgCountView.setNum(item.unreadCount, true);

        // 更新拾光中或正在陪玩的徽标
        if (ServiceLocator.getCloudGameService().getHelpPlayStatus() != 0 &&
            String.valueOf(ServiceLocator.getCloudGameService().getHelpPlayUserId()).equals(item.title)) {
            binding.assistingIcon.setVisibility(View.VISIBLE);
            binding.liningIcon.setVisibility(View.INVISIBLE);
        } else if (ServiceLocator.getLinemeService().getLineState() != ILineMeView.LineState.IDLE &&
            String.valueOf(ServiceLocator.getLinemeService().getChattingPeerUserId()
).equals(item.title)) {
            binding.assistingIcon.setVisibility(View.INVISIBLE);
            binding.liningIcon.setVisibility(View.VISIBLE);
        } else {
            binding.assistingIcon.setVisibility(View.INVISIBLE);
            binding.liningIcon.setVisibility(View.INVISIBLE);
        }

        // With no last message the count is centred vertically; with one it sits at the bottom
        // beside the text.
        if (TextUtils.isEmpty(item.lastMessage)) {
            binding.msgCountContainer.setGravity(Gravity.CENTER_VERTICAL);
            binding.playHoursText.setVisibility(View.GONE);
        } else {
            binding.msgCountContainer.setGravity(Gravity.BOTTOM);
            binding.playHoursText.setVisibility(View.VISIBLE);
            binding.playHoursText.setText(item.lastMessage);
        }

        // 更新气泡颜色
        setActionsSelected(item.pinned);
    }

    private void updateUser(ConversationEntry item, User user) {
        // Drops a late answer meant for an item this holder showed earlier.
        if (user != null && Objects.equals(String.valueOf(user.userId), item.title)) {
            ImageLoadHelper.loadImage(binding.avatarImage, user.avatar, ImageLoadHelper.getDefaultOptions().circle(false));
            binding.userNameText.setText(user.name);
        }
    }

    private void setActionsSelected(boolean selected) {
        binding.rootLayout.setSelected(selected);
        binding.playHoursText.setSelected(selected);
        binding.userNameText.setSelected(selected);
    }

}
