/*
 * Binds a chat message row that shows the sender's avatar, name, gender icon, title and flag, an
 * optional quoted-reply block, and a content layout supplied by the subclass. The constructor
 * looks up the views, inflates the subclass content into contentContainer, and wires the
 * long-press menu and the flag's tips popup. bind first runs the base binding, which ends in
 * bindData and so decides the reply block. It then sets the selector and status, hides the sender
 * badges, and loads the sender asynchronously. User results that arrive after the holder was
 * rebound to another message are dropped by comparing against getData(). Clicks go to a
 * MessageActionListener as numeric action codes.
 */
package com.renlaro.app.im.message.viewholder;

import com.renlaro.app.im.R;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;
import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.message.view.MessageLongPressMenu;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.im.util.MessageStateUtil;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.user.User;
import com.renlaro.app.videoloader.VideoPreviewFragment;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

import java.util.Objects;

/**
 * 消息列表里的单个用户消息, 带用户信息
 */
public abstract class IMMessageBaseUserViewHolder extends IMMessageBaseViewHolder {

    /**
     * Layout ids of the two base row layouts, exposed for code that creates these holders.
     */
    public static final int leftLayoutRes = R.layout.im_layout_message_list_base_left;
    public static final int rightLayoutRes = R.layout.im_layout_message_list_base_right;

    protected final LayoutInflater inflater;

    protected final ImageView avatarView;

    protected final TextView userNameView;

    protected final ImageView genderView;

    /**
     * 回复内容显示区域
     */
    private ViewGroup replyContainer;

    /**
     * Shown and hidden together with replyContainer. bindData's non-reply branch calls both
     * without a null check, so every row layout must contain both ids.
     */
    private View replyDivider;

    protected final ImageView heartManFlagView;

    protected final MessageAttributeLayout attributeLayout;

    /**
     * 内容区域
     */
    protected final ViewGroup contentContainer;

    /**
     * Set the first time bindReplyView inflates the reply layout, so a recycled holder never
     * inflates it into replyContainer a second time.
     */
    private boolean replyInflated;

    public IMMessageBaseUserViewHolder(View itemView) {
        super(itemView);
        this.inflater = LayoutInflater.from(itemView.getContext());

        avatarView = itemView.findViewById(R.id.iv_avatar);
        userNameView = itemView.findViewById(R.id.tv_user_name);
        genderView = itemView.findViewById(R.id.iv_user_gender);
        titleView = itemView.findViewById(R.id.tv_user_title);
        heartManFlagView = itemView.findViewById(R.id.iv_heart_man_flag);

        replyContainer = (ViewGroup) findView(R.id.reply_content_area);
        replyDivider = findView(R.id.vw_replay_divide);
        attributeLayout = itemView.findViewById(R.id.message_attribute_layout);
        contentContainer = itemView.findViewById(R.id.message_content_container);

        // The subclass content layout from getContentLayoutId() is attached inside
        // contentContainer at construction, so getContentLayoutId() must not depend on subclass
        // fields, which are not yet set.
        inflater.inflate(getContentLayoutId(), contentContainer, true);

        // 附加属性
        attributeLayout.setHideIfEmpty(true);
        // The attribute layout is refreshed only by the setData call in bind, once per bind; when
        // it has nothing to show it hides itself.
        attributeLayout.setIgnoreAutoRefresh(true);

        // 长按显示菜单
        contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click on the container fires after
                // it.
                showMenu();
                return true;
            }
        });

        // The flag view is optional in the row layout. A new tips popup is built on each click, so
        // nothing is held between clicks.
        if (heartManFlagView != null) {
            heartManFlagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tipsView = new TextView(getContext());
                    tipsView.setText("该用户一周内帮助过至少七个用户, 是玩家的骄傲");
                    tipsView.setTextColor(getContext().getColor(R.color.account_color_accent_alpha_1));
                    tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    tipsView.setBackgroundResource(R.drawable.im_bg_heart_man_tips);
                    int horizontalPadding = DensityUtil.dpToPx(8f);
                    int verticalPadding = DensityUtil.dpToPx(6f);
                    tipsView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                    int width = DensityUtil.dpToPx(203f);

                    // The popup is 203dp wide with wrapped height. Being outside-touchable and
                    // focusable lets a touch outside dismiss it, and the fully transparent
                    // background keeps the tips drawable as the only visible frame.
                    PopupWindow pw = new PopupWindow(tipsView, width, WindowManager.LayoutParams.WRAP_CONTENT);
                    pw.setOutsideTouchable(true);
                    pw.setFocusable(true);

                    pw.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    // Centres the popup under the flag. For example, a 24px flag and a 609px popup
                    // (203dp at density 3) give (24 - 609) / 2 = -292, so the popup starts 292px
                    // left of the flag.
                    int xOffset = (heartManFlagView.getWidth() - width) / 2;
                    pw.showAsDropDown(heartManFlagView, xOffset, DensityUtil.dpToPx(3f));
                }
            });
        }
    }

    /**
     * 内容区域的布局
     *
     * @return 布局
     */
    protected abstract int getContentLayoutId();

    @Override
    @CallSuper
    public void setData(MessageInfo o) {
        // Delegates to bind, so both entry points run the same binding.
        bind(o);

    }

    @CallSuper
    public void bind(MessageInfo messageInfo) {
        // The base bind stores the message, computes isSelf, binds the time and reply-count area,
        // and calls bindData. The reply block is therefore settled before the steps below.
        super.bind(messageInfo);

        bindSelector(messageInfo);

        setStatus(messageInfo.getState());

        // reset
        if (genderView != null) {
            genderView.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (heartManFlagView != null) {
            heartManFlagView.setVisibility(View.GONE);
        }
        // The badges were hidden just above so a recycled row does not show the previous sender's
        // badges while this load is pending. The callback only fills them in for the message still
        // bound.
        MessageCenter.getInstance().loadSender(messageInfo, new UserCallback() {
            @Override
            public void onGetUser(@Nullable User user) {
                MessageInfo mi = IMMessageBaseUserViewHolder.this.getData();
                // The holder may have been rebound to another message before the load finished. An
                // identity mismatch means the result is stale and is ignored.
                if (messageInfo != mi) {
                    return;
                }

                // With no user, the avatar image and name are cleared and every badge stays
                // hidden.
                if (user == null) {
                    ImageLoadHelper.loadImage(avatarView, null);
                    userNameView.setText(null);
                    if (genderView != null) {
                        genderView.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (heartManFlagView != null) {
                        heartManFlagView.setVisibility(View.GONE);
                    }
                } else {
                    ImageLoadHelper.loadImage(avatarView, user.avatar, ImageLoadHelper.getDefaultOptions().circle(false));
                    userNameView.setText(user.getDisplayNickname());
                    if (genderView != null) {
                        genderView.setVisibility(View.VISIBLE);
                        // A gender of 1 gets the boy icon. Any other value, including 0, gets the
                        // girl icon.
                        genderView.setImageResource(user.gender == 1 ? R.drawable.cg_gender_boy_icon
                            : R.drawable.cg_gender_girl_icon);
                    }
                    if (titleView != null) {
                        if (user.isSuperAdmin()) {
                            titleView.setText("管理员");
                            titleView.setVisibility(View.VISIBLE);
                        } else {
                            titleView.setText(null);
                            titleView.setVisibility(View.GONE);
                        }
                    }
                    if (heartManFlagView != null) {
                        heartManFlagView.setVisibility(user.isHeartMan() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });

        attributeLayout.setData(messageInfo);
        attributeLayout.setStatBundle(statBundle);

        // The avatar listeners are set only when the listener is a MessageActionListener. A click
        // sends action code 1, and a long click sends code 9 and consumes the event.
        if (getListener() instanceof MessageActionListener) {
            MessageActionListener actionListener = (MessageActionListener)getListener();
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(messageInfo, 1);
                }
            });
            avatarView.setOnLongClickListener(view -> onAvatarLongClick(actionListener, messageInfo, view));

        }
    }

    private static boolean onAvatarLongClick(MessageActionListener actionListener, MessageInfo messageInfo,
        View view) {
        actionListener.onAction(messageInfo, 9);
        return true;
    }

    @Override
    protected void bindData(MessageData messageData, MessageInfo messageInfo) {
        // Refer messages go through bindReply. Any other message gets a wrap-content container
        // with the divider and reply area hidden.
        if (messageInfo.isReferMessage()) {
            bindReply(messageData, messageInfo);
        } else {
            if (containerView != null) {
                // Resetting the width is needed because an earlier reply bind on this recycled
                // holder may have set it to the fixed uniform width.
                containerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                containerView.requestLayout();
            }
            replyDivider.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
        }
    }

    private void bindReply(MessageData messageData, MessageInfo messageInfo) {
        if (messageData == null || messageInfo == null) {
            return;
        }
        if (containerView == null || replyContainer == null) {
            return;
        }
        // A refer message without a source falls back to the plain layout and also drops any click
        // listener on the container.
        boolean hasSource = messageData.source != null;
        if (hasSource) {

            // getDimension returns pixels as a float, and the cast truncates it. Reply rows share
            // this single fixed width.
            containerView.getLayoutParams().width = (int)containerView.getResources().getDimension(
                R.dimen.im_group_chat_item_uniform_width);
            replyDivider.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.VISIBLE);
            bindReplyView(messageInfo, messageData.source, messageData.rootMsgId);
        } else {
            containerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            containerView.setOnClickListener(null);
            replyDivider.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
        }
        // The width was changed directly on the layout params, which does not trigger a layout
        // pass by itself. requestLayout makes it take effect.
        containerView.requestLayout();
    }

    private void bindReplyView(MessageInfo messageInfo, MessageInfo source, String rootMessageId) {
        if (!replyInflated) {
            replyInflated = true;
            LayoutInflater.from(getContext()).inflate(R.layout.im_layout_message_reply, replyContainer, true);
        }
        // These views are looked up again on every bind, after the lazy inflation above guarantees
        // they exist.
        TextView replyTextView = replyContainer.findViewById(R.id.tv_replay);
        TextView replayUserNameView = replyContainer.findViewById(R.id.reply_user_name);
        ImageLoadView imgReplay = replyContainer.findViewById(R.id.iv_replay);
        TextView videoDurationView = replyContainer.findViewById(R.id.tv_video_duration);
        ImageView videoPlayView = replyContainer.findViewById(R.id.iv_video);

        // The pair's payload type depends on the reply type. It is rendered as text for STRING and
        // URL_CARD, cast to MessageImageData for IMAGE_URL, and cast to MessageVideoData for
        // VIDEO_URL. Any other type leaves the views as the previous bind set them.
        Pair<MessageCenter.ReplyObjType, ?> pair = MessageCenter.toReplyPair(source);

        if (pair.first == MessageCenter.ReplyObjType.STRING) {
            imgReplay.setVisibility(View.GONE);
            videoDurationView.setVisibility(View.GONE);
            videoPlayView.setVisibility(View.GONE);
            replyTextView.setVisibility(View.VISIBLE);
            replyTextView.setText(String.valueOf(pair.second));
            replyTextView.setTextColor(imgReplay.getResources().getColor(R.color.color_accent_alpha_1));
        } else if (pair.first == MessageCenter.ReplyObjType.URL_CARD) {
            imgReplay.setVisibility(View.GONE);
            videoDurationView.setVisibility(View.GONE);
            videoPlayView.setVisibility(View.GONE);
            replyTextView.setVisibility(View.VISIBLE);
            replyTextView.setText(String.valueOf(pair.second));
            // URL_CARD differs from STRING only in this text colour.
            replyTextView.setTextColor(imgReplay.getResources().getColor(R.color.color_accent_yellow));
        } else if (pair.first == MessageCenter.ReplyObjType.IMAGE_URL) {
            imgReplay.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.GONE);
            videoPlayView.setVisibility(View.GONE);
            replyTextView.setVisibility(View.GONE);
            BindAdapterUtil.loadImgUrl(imgReplay, (MessageImageData)pair.second);
        } else if (pair.first == MessageCenter.ReplyObjType.VIDEO_URL) {
            imgReplay.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.VISIBLE);
            videoPlayView.setVisibility(View.VISIBLE);
            replyTextView.setVisibility(View.GONE);
            MessageVideoData data = (MessageVideoData)pair.second;
            BindAdapterUtil.loadImgUrl(imgReplay, data);
            // The clip duration from the video data is formatted as a clock string, shown next to
            // the play icon over the thumbnail.
            videoDurationView.setText(TimeUtils.formatClockDuration(data.duration));
        }

        // The reply author's name is set only when the loaded user's id matches the source's app
        // uid, so a result for some other user is ignored.
        // The name is cleared first, and a result arriving after the row was rebound is dropped.
        replayUserNameView.setText(null);
        MessageCenter.getInstance().loadUser(source.getAppUid(), user -> {
            if (messageInfo == getData()) {
                setReplyUserName(source, replayUserNameView, user);
            }
        });

        // Click handlers are installed only when a listener is set. The content click reads
        // getData() at click time and sends action code 11.
        if (getListener() != null) {
            imgReplay.setOnClickListener(view -> onReplyContentClick(pair, source, imgReplay, view));
            contentContainer.setOnClickListener(view -> onContentClick(view));
        }
    }

    private static void setReplyUserName(MessageInfo source, TextView replayUserNameView, User user) {
        if (user != null) {
            // The user id is turned into a string before comparing, because the source's app uid
            // is held as a string.
            if (Objects.equals(source.getAppUid(), String.valueOf(user.userId))) {
                replayUserNameView.setText(user.name);
            }
        }
    }

    private void onReplyContentClick(Pair<MessageCenter.ReplyObjType, ?> pair, MessageInfo source,
        ImageLoadView imgReplay, View view) {
        // An image reply sends action code 12 with the thumbnail view as the extra. A video reply
        // opens the preview with url, thumb, rotation and size. Other types do nothing.
        if (pair.first == MessageCenter.ReplyObjType.IMAGE_URL) {
            ((MessageActionListener)getListener()).onActionWithExtra(source, 12, imgReplay);
        } else if (pair.first == MessageCenter.ReplyObjType.VIDEO_URL) {
            MessageVideoData data = (MessageVideoData)pair.second;
            VideoPreviewFragment.launch(data.url, data.thumb, data.rotate, data.width, data.height);
        }
    }

    private void onContentClick(View view) {
        MessageActionListener actionListener = (MessageActionListener)getListener();
        MessageInfo messageInfo = getData();
        if (actionListener != null && messageInfo != null) {
            actionListener.onAction(messageInfo, 11);
        }
    }

    /**
     * Built from the currently bound message and listener. A recall item is appended only when
     * canManage allows it.
     */
    protected MessageLongPressMenu buildLongPressMenu() {
        MessageInfo data = getData();

        MessageLongPressMenu menu = new MessageLongPressMenu(data, (MessageActionListener)getListener());
        menu.setStatContext(statPrefix, statBundle);
        menu.build();
        if (canManage(data)) {
            menu.addRecallItem();
        }
        return menu;
    }

    protected void showMenu() {
        // No menu is shown when MessageStateUtil.isOwnSentOrNull returns true for the bound
        // message. Otherwise the menu is anchored to contentContainer with zero offsets.
        if (MessageStateUtil.isOwnSentOrNull(getData())) {
            return;
        }
        MessageLongPressMenu menu = buildLongPressMenu();
        // The base builder always returns a menu, but an override may return null, and this check
        // covers that case.
        if (menu != null) {
            menu.show(contentContainer, 0, 0);
        }
    }
}
