/*
 * Builds the confirmation dialog shown before a message is forwarded. The constructor inflates the
 * layout into a FrameLayout and looks up every child view. setTargets fills the recipient area
 * from friends and channel menu items, and setContent shows a preview picked by the message's data
 * type. onCreate makes the window full screen with a mask background. It wires both buttons to
 * dismiss the dialog first and then call the listener given through setCancelListener or
 * setConfirmListener. The setters return this so calls can be chained, and getInputText reads the
 * note the user typed.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.ui.dialog.BaseDialog;
import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.libraries.uikit.span.WeakDrawableImageSpan;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.messageapi.messageinfo.BaseCustomMessage;
import com.renlaro.messageapi.messageinfo.MultiImgTxtMessage;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

import java.util.ArrayList;
import java.util.List;

public class ForwardDialog extends BaseDialog {

    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener unusedListener;

    private final TextView cancelButton;
    private final TextView confirmButton;

    private ImageLoadView avatarView;
    private TextView userNameView;

    private View channelPanel;   // 频道
    private View avatarPanel;    // 头像

    private TextView channelNameView;
    private TextView channelDescriptionView;
    private TextView avatarDescriptionView;
    private LinearLayout avatarContainer;

    private LinearLayout imageContent;
    private ImageLoadView imageView;

    private LinearLayout textContent;
    private TextView textView;

    private LinearLayout gameContent;
    private ImageLoadView gameIcon;
    private TextView gameRoomTitle;
    private TextView summaryView;

    private EditText contentEdit;

    private final ViewGroup rootLayout;

    /**
     * Up to this many channel names are joined into the channel line. The "...等N个频道" description
     * appears as soon as the count reaches this value, so it also shows with exactly five
     * channels.
     */
    private final int maxChannelNames = 5;

    /**
     * Up to seven avatar URLs are collected for the multi-user row. The "...等N个用户" description
     * appears once the user count reaches seven.
     */
    private final int maxAvatars = 7;

    // 转发图片时的最大大小
    final int maxImageWidthDp = 120;
    /**
     * The preview width is always the full maximum width. Only the height is capped, by this
     * limit.
     */
    final int maxImageHeightDp = 240;

    /**
     * Views are looked up here rather than in onCreate, so setTargets and setContent can fill them
     * even before onCreate runs.
     */
    public ForwardDialog(Context context) {
        super(context);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The FrameLayout parent gives the inflated layout real layout params. It becomes the
        // content view in onCreate.
        rootLayout = new FrameLayout(getContext());

        LayoutInflater.from(context).inflate(getLayoutId(), rootLayout, true);

        cancelButton = (TextView)rootLayout.findViewById(R.id.btn_cancel);
        confirmButton = (TextView)rootLayout.findViewById(R.id.btn_confirm);
        avatarView = findChildView(R.id.user_avatar);
        userNameView = findChildView(R.id.user_name);
        channelPanel = findChildView(R.id.ll_forward_channel_panel);
        avatarPanel = findChildView(R.id.ll_forward_avatar_panel);
        channelNameView = findChildView(R.id.tv_forward_channel_name);
        channelDescriptionView = findChildView(R.id.tv_forward_channel_description);
        avatarDescriptionView = findChildView(R.id.tv_forward_avatar_description);
        avatarContainer = findChildView(R.id.ll_avatar_container);
        imageContent = findChildView(R.id.ll_content_image);
        imageView = findChildView(R.id.image);
        textContent = findChildView(R.id.ll_content_text);
        textView = findChildView(R.id.text);
        gameContent = findChildView(R.id.ll_content_game);
        gameIcon = findChildView(R.id.game_icon);
        gameRoomTitle = findChildView(R.id.game_room_title);
        summaryView = findChildView(R.id.summary);
        contentEdit = findChildView(R.id.content_et);

        // Returning true consumes every touch, so the EditText's own touch handling (cursor
        // placement, selection) does not run; the listener only shows the keyboard.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DensityUtil.showKeyboard(v);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen window lets the mask background below cover the whole screen around the
        // dialog content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With pan mode the window slides up to keep the focused note field visible instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getWindow().setBackgroundDrawableResource(R.color.color_mask_2);

        setContentView(rootLayout);

        // findViewById returns null when the inflated layout lacks the id, so the click handler is
        // attached only if the button exists.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs. The views stay referenced,
                    // so the confirm listener can still call getInputText.
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(cancelButton);
                    }
                }
            });
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Sorts targets into IMFriend users and MessageForwardMenuItem channels, and ignores any other
     * Parcelable type. Each channel appends a space and, for the first five, a name preceded by
     * "、" after the first. Three channels A, B and C give "[ICON] A 、B 、C". A sixth channel still
     * appends a space but no name. Users are counted separately. firstUser is kept for the
     * single-user case, and up to seven avatar URLs are kept for the row.
     */
    public ForwardDialog setTargets(List<? extends Parcelable> targetList) {

        // The "[ICON]" prefix is a placeholder that the image span below draws over.
        StringBuilder channelNames = new StringBuilder("[ICON]");
        List<String> avatars = new ArrayList<>();
        IMFriend firstUser = null;
        int userCount = 0;
        int channelCount = 0;
        for (Parcelable object : targetList) {
            if (object instanceof IMFriend) {
                IMFriend friend = (IMFriend)object;
                if (userCount == 0) {
                    firstUser = friend;
                }

                if (userCount < maxAvatars) {
                    avatars.add(friend.avatar);
                }

                userCount++;
            } else if (object instanceof MessageForwardMenuItem) {
                String channelName = ((MessageForwardMenuItem)object).displayString;
                channelNames.append(" ");

                if (channelCount < maxChannelNames) {

                    if (channelCount > 0) {
                        channelNames.append("、");
                    }
                    channelNames.append(channelName);
                }

                channelCount++;

            }
        }

        if (channelCount > 0) {
            channelPanel.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder(channelNames.toString());
            // The span covers exactly the six characters of "[ICON]", so they render as the gray
            // chat icon drawable.
            builder.setSpan(
                new WeakDrawableImageSpan(getContext(), R.drawable.im_community_icon_chat_gray_nor),
                0,
                "[ICON]".length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            channelNameView.setText(builder);

            if (channelCount >= maxChannelNames) {
                channelDescriptionView.setVisibility(View.VISIBLE);
                channelDescriptionView.setText("..." + "等" + channelCount + "个频道");
            }
        }

        if (userCount > 0) {
            avatarPanel.setVisibility(View.VISIBLE);
            // One user shows the name and the large avatar. Several users show a row of small
            // avatars instead, and the name view is not made visible.
            if (userCount == 1) {
                userNameView.setText(firstUser.name);
                userNameView.setVisibility(View.VISIBLE);

                ImageLoadHelper.loadImage(avatarView, firstUser.avatar);

            } else {
                // Clearing first keeps a repeated setTargets call from stacking avatars from
                // earlier calls.
                avatarContainer.removeAllViews();
                for (String url : avatars) {
                    addAvatar(avatarContainer, url);
                }

                if (userCount >= maxAvatars) {
                    avatarDescriptionView.setVisibility(View.VISIBLE);
                    avatarDescriptionView.setText("..." + "等" + userCount + "个用户");
                }
            }
        }

        return this;
    }

    /**
     * Adds a 24dp circular, center-cropped avatar with an 8dp right gap. The view is added before
     * its params are read, because addView without params assigns the LinearLayout.LayoutParams
     * that the cast needs. Those params are then changed in place without a setLayoutParams call.
     */
    private void addAvatar(LinearLayout container, String url) {
        Context context = getContext();
        ImageLoadView view = new ImageLoadView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setCircle(true);
        container.addView(view);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        layoutParams.width = DensityUtil.dp2px(context, 24f);
        layoutParams.height = DensityUtil.dp2px(context, 24f);
        layoutParams.rightMargin = DensityUtil.dp2px(context, 8f);

        ImageLoadHelper.loadImage(view, url);
    }

    /**
     * Shows one preview section chosen by getDataType. When parsing the data yields null, or the
     * type matches no case, no section is made visible.
     */
    public ForwardDialog setContent(MessageInfo msgInfo) {

        JSONObject dataJson = JSON.parseObject(msgInfo.getData());
        if (dataJson != null) {
            switch (msgInfo.getDataType()) {
                case "pic":
                    MessageImageData data = (MessageImageData)msgInfo.getDataObject();

                    // The image section becomes visible even when the image data or its url is
                    // null, just without an image.
                    imageContent.setVisibility(View.VISIBLE);
                    if (data != null && data.url != null) {
                        int width = data.width;
                        int height = data.height;
                        int newWidth = DensityUtil.dp2px(getContext(), maxImageWidthDp);
                        // Scales the height to the fixed width. At density 3, newWidth is 360px
                        // and the limit is 720px. A 1000x1000 image gives 360, and a 1000x3000
                        // image gives 1080, which is capped to 720. A width of 0 gives Infinity,
                        // which casts to Integer.MAX_VALUE and is capped. Width and height both 0
                        // give NaN, which casts to 0.
                        int newHeightScaleByWidth = (int)(newWidth * 1.0f / width * height);
                        int newHeightLimit = DensityUtil.dp2px(getContext(), maxImageHeightDp);
                        int newHeight =
                            newHeightScaleByWidth > newHeightLimit ? newHeightLimit : newHeightScaleByWidth;

                        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions()
                            .resize(newWidth, newHeight).cornerRadius(DensityUtil.dp2px(
                                getContext(),4f))
                            .placeholder(R.color.color_block_1)
                            .error(R.color.color_block_1);

                        ImageLoadHelper.loadImage(imageView, data.url, options);

                        // The view box is sized to the same dimensions requested from the loader.
                        ViewGroup.LayoutParams p = imageView.getLayoutParams();
                        p.width = newWidth;
                        p.height = newHeight;

                        imageView.setLayoutParams(p);
                    }
                    break;

                case "text":
                    textContent.setVisibility(View.VISIBLE);
                    // Text previews read the "content" key straight from the raw JSON.
                    String text = dataJson.getString("content");
                    textView.setText(text);
                    break;

                // Each game field is applied only when its key is present, so a missing key leaves
                // that view's previous text or image.
                case "custom_game_invite":
                    gameContent.setVisibility(View.VISIBLE);
                    String imageUrl = dataJson.getString("imageUrl");
                    if (imageUrl != null) {
                        ImageLoadHelper.loadImage(gameIcon, imageUrl);
                    }

                    String roomTitle = dataJson.getString("title");
                    if (roomTitle != null) {
                        gameRoomTitle.setText(roomTitle);
                    }

                    String summary = dataJson.getString("content");
                    if (summary != null) {
                        summaryView.setText(summary);
                    }
                    break;

                case "custom_audit_multi_image_text": {
                    // This type relies on getDataObject already holding a MultiImgTxtMessage. The
                    // URL card below is instead parsed again from the raw data string.
                    MultiImgTxtMessage multiImgTxtMessage = (MultiImgTxtMessage)msgInfo.getDataObject();
                    if (multiImgTxtMessage != null) {
                        textContent.setVisibility(View.VISIBLE);
                        textView.setText(multiImgTxtMessage.previewText);
                    }
                    break;
                }

                case "custom_audit_url_card": {
                    UrlParseResultMessage message =
                        BaseCustomMessage.parseJson(msgInfo.getData(), UrlParseResultMessage.class);
                    if (message != null) {
                        textContent.setVisibility(View.VISIBLE);
                        textView.setText(message.getForwardText());
                    }
                    break;
                }

                // Merged forwards and content cards show fixed labels rather than any of their
                // data.
                case "forwarding": {
                    textContent.setVisibility(View.VISIBLE);
                    textView.setText("[合并消息]");
                    break;
                }

                case "custom_content_card": {
                    textContent.setVisibility(View.VISIBLE);
                    textView.setText("[内容消息]");
                    break;
                }
            }
        }

        return this;
    }

    public ForwardDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ForwardDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public String getInputText() {
        return contentEdit.getText().toString();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field is initialized.
     */
    public int getLayoutId() {
        return R.layout.im_layout_forward_dialog;
    }

    /**
     * The generic return spares callers a cast. A wrong target type fails with ClassCastException
     * at the caller's assignment, not here.
     */
    public <T extends View> T findChildView(@android.support.annotation.IdRes int resId) {
        if (rootLayout == null) {
            return null;
        }
        return (T)rootLayout.findViewById(resId);
    }

}
