/*
 * Binds a SeekHelpInfo into a help-request card. The card shows an action label, the poster's
 * avatar, name and text, and an image strip with either one sized thumbnail or up to three tiles
 * plus a "+N" badge. The label's text, colour and arrow and the card's background depend on the
 * message status and on whether the request is the viewer's own. Tapping the card routes by the
 * same status test and logs a click event named by fromWorldChat, while tapping an image opens
 * MediaPreviewer over all of the message's URLs. The values set by setGameId and setFromWorldChat
 * are used only in the click handler.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.appstat.BizLogItemViewHolder;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.container.WidthHeightRadioFrameLayout;
import com.renlaro.app.previewer.MediaPreviewer;
import com.renlaro.app.previewer.PreViewItem;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;
import com.renlaro.app.socialgroup.seekhelp.ui.MySeekHelpDialog;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;

import java.util.ArrayList;
import java.util.List;

public class SeekHelpCardViewHolder extends BizLogItemViewHolder {
    public static final int LAYOUT_ID = R.layout.vh_seekhelp_card;

    public SeekHelpCardViewHolder(View itemView) {
        super(itemView);

        avatar = (ImageLoadView) itemView.findViewById(R.id.iv_user_avatar);
        userName = (TextView) itemView.findViewById(R.id.tv_user_name);
        helpIntoText = (TextView) itemView.findViewById(R.id.tv_help_into);
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        imageLayout = itemView.findViewById(R.id.layout_img);
        singleImage = (ImageLoadView) itemView.findViewById(R.id.iv_oneimg);
        image1 = (ImageLoadView) itemView.findViewById(R.id.iv_image1);
        image2 = (ImageLoadView) itemView.findViewById(R.id.iv_image2);
        image3 = (ImageLoadView) itemView.findViewById(R.id.iv_image3);
        imageCount = (TextView) itemView.findViewById(R.id.tv_image_count);
        image1Container = (WidthHeightRadioFrameLayout) itemView.findViewById(R.id.image1_container);
        image2Container = (WidthHeightRadioFrameLayout) itemView.findViewById(R.id.image2_container);
        image3Container = (WidthHeightRadioFrameLayout) itemView.findViewById(R.id.image3_container);
        multiImageLayout = (LinearLayout) itemView.findViewById(R.id.layout_multiimg);
    }

    ImageLoadView avatar;
    TextView userName;
    TextView helpIntoText;
    TextView contentText;
    View imageLayout;
    ImageLoadView singleImage;
    ImageLoadView image1;
    ImageLoadView image2;
    ImageLoadView image3;
    TextView imageCount;
    WidthHeightRadioFrameLayout image1Container;
    WidthHeightRadioFrameLayout image2Container;
    WidthHeightRadioFrameLayout image3Container;
    LinearLayout multiImageLayout;
    /**
     * Rebuilt on each multi-image bind and passed to MediaPreviewer.openFromViews as the views
     * matching each preview index.
     */
    List<ImageView> imageViews;

    /**
     * These default to 0 and false until the setters run, and are read only when the card is
     * clicked.
     */
    private long gameId;
    private boolean fromWorldChat;

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setFromWorldChat(boolean fromWorldChat) {
        this.fromWorldChat = fromWorldChat;
    }

    @Override
    public void setData(final Object obj) {
        final SeekHelpInfo msg = (SeekHelpInfo) obj;
        bindSeekHelpInfo(msg);
    }

    /**
     * An info with no message hides the whole item and returns before anything else is bound.
     * msg.user is read without a null check, so it must be set whenever msg is.
     */
    public void bindSeekHelpInfo(final SeekHelpInfo msg) {
        super.setData(msg);
        if (msg.msg == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        // The colour is reset on every bind because the resolved branch greys the label and this
        // holder may be reused for another entry.
        helpIntoText.setTextColor(getContext().getColor(R.color.color_main_blue));
        // With status 2, a message that has a video gets a label linking to the video; one without
        // a video gets a greyed, arrowless resolved label. Any other status shows a blue arrow,
        // with a dark card for the viewer's own request and the standard card for anyone else's.
        if (msg.msg.status == 2) {
            if (msg.msg.hasVideo) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.cg_help_icon_arrow_video);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                helpIntoText.setCompoundDrawables(null, null, drawable, null);
                helpIntoText.setText("查看帮玩视频");
            } else {
                helpIntoText.setText("已解决");
                helpIntoText.setTextColor(getContext().getColor(R.color.color_accent_alpha_3));
                helpIntoText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.cg_icon_arrow_blue);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            helpIntoText.setCompoundDrawables(null, null, drawable, null);
            if (msg.isMe()) {
                helpIntoText.setText("查看");
                ((CardView)getItemView()).setCardBackgroundColor(ColorStateList.valueOf((0xFF0E5871)));
            } else {
                helpIntoText.setText("去帮助TA");
                ((CardView)getItemView()).setCardBackgroundColor(ColorStateList.valueOf(getContext().getResources().getColor(R.color.color_fg_3)));
            }
        }

        // The click mirrors the label. Status 2 with a video opens the video detail page with
        // help_id, and status 2 without a video does nothing and logs nothing. For any other
        // status the owner gets MySeekHelpDialog, anyone else goes to the message list page with
        // help_id and the poster's userId as targetId, and then a click log is sent.
        getItemView().setOnClickListener(
            (view) -> {
                if (msg.msg != null) {
                    if (msg.msg.status == 2) {
                        if (msg.msg.hasVideo) {
                            Navigation.jumpToRouteWithParams(PageType.helpVideoDetailPage, new BundleBuilder().putLong("help_id", msg.msg.id).getBundle());
                        }
                    } else {
                        if (msg.isMe()) {
                            MySeekHelpDialog.open(gameId, msg.msg.id);
                        } else {
                            Navigation.jumpToRouteWithParams(PageType.imMessageListPage, new BundleBuilder().putLong("help_id", msg.msg.id).putString("targetId", String.valueOf(msg.user.userId)).getBundle());
                        }

                        if (fromWorldChat) {
                            BizLogBuilder.map("worldchat_helplist_click").putValue("game_id", gameId).commitAsync();
                        } else {
                            BizLogBuilder.map("association_helplist_click")
                                .putValue("game_id", gameId)
                                .putValue("status", "sq")
                                .commitAsync();
                        }
                    }
                }
            }
        );

        ImageLoadHelper.loadImage(avatar, msg.user.avatar);

        userName.setText(msg.user.name);

        contentText.setText(msg.msg != null ? msg.msg.content : "");

        // A null or empty URL list collapses the whole image area.
        if (msg.msg != null && msg.msg.urls != null && msg.msg.urls.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            multiImageLayout.setVisibility(View.GONE);

            if (msg.msg.urls.size() == 1) {
                singleImage.setVisibility(View.VISIBLE);
                // Keeps the image's aspect ratio at the fixed layout height; for example, a 300 px
                // height and a 600x400 image give a width of 300 / 400 * 600 = 450.
                singleImage.getLayoutParams().width =
                    (int) ((float) singleImage.getLayoutParams().height / msg.msg.urls.get(0).height * msg.msg.urls.get(0).width);
                ImageLoadHelper.loadImage(singleImage, msg.msg.urls.get(0).path);

                singleImage.setOnClickListener(new View.OnClickListener() {
                    // Built on the first tap and reused after that; a new listener is created on
                    // every bind.
                    ArrayList<PreViewItem> previewItems;

                    @Override
                    public void onClick(View v) {
                        if (previewItems == null) {
                            previewItems = new ArrayList<>(1);
                            previewItems.add(new PreViewItem(msg.msg.urls.get(0).path));
                        }

                        MediaPreviewer.openFromView(previewItems, 0, v, null);
                    }
                });
            } else if (msg.msg.urls.size() > 1) {
                singleImage.setVisibility(View.GONE);
                multiImageLayout.setVisibility(View.VISIBLE);

                // Holds one view per URL: the three tiles, then image3 again for each extra URL,
                // so preview indexes past 2 resolve to the third tile. For example, 5 URLs give
                // [image1, image2, image3, image3, image3].
                imageViews = new ArrayList<>();
                imageViews.add(image1);
                imageViews.add(image2);
                imageViews.add(image3);

                if (msg.msg.urls.size() > 3) {
                    for (int i = 0; i < msg.msg.urls.size() - 3; i++) {
                        imageViews.add(image3);
                    }

                    // The badge counts the images that are not shown; for example, 5 URLs give
                    // "+2".
                    imageCount.setText("+" + (msg.msg.urls.size() - 3));
                    imageCount.setVisibility(View.VISIBLE);
                } else {
                    imageCount.setVisibility(View.GONE);
                }
                // With exactly two images the third slot is INVISIBLE rather than GONE, so the row
                // still reserves its space.
                image3Container.setVisibility(msg.msg.urls.size() > 2 ? View.VISIBLE : View.INVISIBLE);

                // Only the first three URLs are loaded; the badge stands for the rest.
                for (int i = 0; i < msg.msg.urls.size() && i < 3; i++) {
                    ImageLoadHelper.loadImage(imageViews.get(i), msg.msg.urls.get(i).path);
                }

                View.OnClickListener l = new View.OnClickListener() {
                    ArrayList<PreViewItem> previewItems;

                    @Override
                    public void onClick(View v) {
                        // Maps the tapped view to a preview index; the container counts as the
                        // third tile when it carries the badge.
                        int index = 0;
                        if (v == image1) {
                            index = 0;
                        } else if (v == image2) {
                            index = 1;
                        } else if (v == image3 || v == image3Container) {
                            index = 2;
                        }

                        if (previewItems == null) {
                            previewItems = new ArrayList<>(msg.msg.urls.size());
                            for (int i = 0; i < msg.msg.urls.size(); i++) {
                                previewItems.add(new PreViewItem(msg.msg.urls.get(i).path));
                            }
                        }

                        MediaPreviewer.openFromViews(previewItems, index, imageViews, null);
                    }
                };
                image1.setOnClickListener(l);
                image2.setOnClickListener(l);
                // The third tile takes taps by itself only with exactly three images. With more,
                // the container takes the tap, and with two, neither does, since the slot is
                // invisible.
                if (msg.msg.urls.size() == 3) {
                    image3.setOnClickListener(l);
                } else {
                    image3.setOnClickListener(null);
                    image3.setClickable(false);
                }
                if (msg.msg.urls.size() > 3) {
                    image3Container.setOnClickListener(l);
                } else {
                    image3Container.setOnClickListener(null);
                    image3Container.setClickable(false);
                }
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();

        SeekHelpInfo info = (SeekHelpInfo) getData();
        GameHelpMessage msg = info.msg;
    }
}
