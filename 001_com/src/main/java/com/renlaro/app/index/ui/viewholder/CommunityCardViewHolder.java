/*
 * Shows a community card for one game: icon, cover, title, group name, hot badge, current player
 * count, the first playing friend, and a flipper of room comments capped at two items. Cover, area
 * and head clicks all go through the area button, which opens the social group page and logs a
 * click. While attached, the holder receives framework notifications and its item is tracked by
 * CardItemUpdateModel. Matching notifications add comments, update the player count or remove
 * recalled comments. Page ticks start the flipper and log an impression, and hiding the row stops
 * the flipper.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.flipper.ListFlipper;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.model.entity.CommunityCardItem;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * Declares the three notification names handled in onNotify. The recall name is written as a
 * literal both here and in onNotify, so the two must stay equal.
 */
@PageRegistration(
    value = {CommunityCardViewHolder.ACTION_UPDATE_COMMENT_DATA, CommunityCardViewHolder.ACTION_UPDATE_DATA, "ACTION_UPDATA_RECALL_DAMAKU_DATA"})
public class CommunityCardViewHolder extends IndexBaseViewHolder {

    // Senders match on these string values, which spell UPDATA, not on the constant names.
    public static final String ACTION_UPDATE_COMMENT_DATA = "ACTION_UPDATA_COMMUNITYCARD_COMMENT_DATA";
    public static final String ACTION_UPDATE_DATA = "ACTION_UPDATA_COMMUNITYCARD_DATA";

    View itemView;
    ImageLoadView gameIcon;
    ImageLoadView gameCover;
    TextView gameTitle;
    TextView gameDesc;
    TextView gamePlayNum;

    View friendPlayingLayout;
    ImageLoadView friendAvatar;
    TextView playingFriendUsername;

    View areaLayout;
    View areaBtn;
    ImageView hotIv;
    ListFlipper danmakuFlipper;

    public static final int LAYOUT_ID = R.layout.cg_index_community_card_item;

    public CommunityCardViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        gameIcon = (ImageLoadView) itemView.findViewById(R.id.gameicon);
        gameCover = (ImageLoadView) itemView.findViewById(R.id.game_cover);
        gameTitle = (TextView) itemView.findViewById(R.id.gametitle);
        gameDesc = (TextView) itemView.findViewById(R.id.game_desc);
        gamePlayNum = (TextView) itemView.findViewById(R.id.gameplay_num);

        friendPlayingLayout = itemView.findViewById(R.id.friend_playing_layout);
        friendAvatar = (ImageLoadView) itemView.findViewById(R.id.friend_avatar);
        playingFriendUsername = (TextView) itemView.findViewById(R.id.playing_friend_username);

        areaLayout = itemView.findViewById(R.id.area_layout);
        areaBtn = itemView.findViewById(R.id.areabtn);
        hotIv = (ImageView) itemView.findViewById(R.id.hot_iv);
        danmakuFlipper = (ListFlipper) itemView.findViewById(R.id.danmaku_flipper);
        // Flipper rows are built by CardCommentViewHolder, registered as type 0, and
        // setItemMaxCount caps the flipper at 2 items.
        MultiTypeHolderFactory multiTypeHolderFactory = new MultiTypeHolderFactory();
        multiTypeHolderFactory.register(0, CardCommentViewHolder.LAYOUT_ID, CardCommentViewHolder.class);
        danmakuFlipper.setViewHolderFactory(multiTypeHolderFactory);
        danmakuFlipper.setItemMaxCount(2);
    }

    @Override
    public void setData(Object data) {
        bindItem((CommunityCardItem) data);
    }

    public void bindItem(CommunityCardItem item) {
        // Runs first so that getData, which bindGameInfo and the click handlers cast to
        // CommunityCardItem, returns this item.
        super.setData(item);

        ImageLoadHelper.loadImage(gameIcon, item.gameIconUrl,
            new ImageLoader.ImageOptions().centerCrop(true).placeholder(R.color.color_fg_1).error(R.color.color_fg_1));
        ImageLoadHelper.loadImage(gameCover, item.getCoverUrl(),
            new ImageLoader.ImageOptions().centerCrop(true).placeholder(R.color.color_fg_1).error(R.color.color_fg_1));
        gameTitle.setText(item.gameTitle);
        gameDesc.setText(item.socialName);

        // GONE rather than INVISIBLE, so a card that is not hot keeps no space for the badge.
        hotIv.setVisibility(item.isHot() ? View.VISIBLE:View.GONE);

        friendPlayingLayout.setBackground(
            new DrawableCreator.Builder()
                .setCornersRadius(DensityUtil.dipToPx(getContext(), 6.0f))
                .setSolidColor(getContext().getResources().getColor(R.color.color_mask_1))
                .build()
        );

        // Cover, area and head clicks all call areaBtn.callOnClick, so the group jump and its
        // click log run from one listener.
        gameCover.setOnClickListener((view)->onCoverClick(view));
        areaLayout.setOnClickListener((view)->onAreaClick(view));
        // socialId is copied into a local here, so the listener keeps the id of the item bound at
        // this moment.
        long socialGroupId = item.socialId;
        areaBtn.setOnClickListener((view)->onSocialGroupClick(socialGroupId, view));
        itemView.findViewById(R.id.gamecard_head).setOnClickListener((view)->onHeadClick(view));

        bindGameInfo(item.gameInfo);
        // The flipper is emptied on every bind. In this class, comments are added to it only by
        // ACTION_UPDATE_COMMENT_DATA notifications.
        danmakuFlipper.clear();

    }

    private void onCoverClick(View view) {
        areaBtn.callOnClick();
    }

    private void onAreaClick(View view) {
        areaBtn.callOnClick();
    }

    // The jump uses the socialId captured at bind time as socialGroupId. The log reads gameId and
    // groupId from the current data and tags them with type sqkp and column info.
    private void onSocialGroupClick(long socialGroupId, View view) {
        BundleBuilder bundleBuilder = new BundleBuilder()
            .putLong("socialGroupId", socialGroupId);
        PageType.socialGroupPage.jumpWithParams(bundleBuilder.getBundle());

        BizLogBuilder.map("index_card_click")
                .putValue("game_id", ((CommunityCardItem)getData()).gameId)
                .putValue("position", getItemPosition())
                .putValue("type", "sqkp")
                .putValue("column", "info")
                .putValue("groupid", ((CommunityCardItem)getData()).groupId)
                .commitAsync();
    }

    private void onHeadClick(View view) {
        areaBtn.callOnClick();
    }

    // Paired with notifyDetached, which unregisters and removes the same item. Both read getData,
    // so the item must be bound before attach.
    @Override
    public void notifyAttached() {
        super.notifyAttached();
        EventRegistry.getInstance().register(this);
        CardItemUpdateModel.getInstance().addIndexItem((IndexItem) getData());
    }

    @Override
    public void notifyDetached() {
        super.notifyDetached();
        EventRegistry.getInstance().unregister(this);
        CardItemUpdateModel.getInstance().removeIndexItem((IndexItem) getData());
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        // Comment and player-count updates apply only when the payload's gameId and socialGroupId
        // equal this item's gameId and groupId. Those two branches return without calling
        // super.onNotify.
        if (notification.name.equals(ACTION_UPDATE_COMMENT_DATA) &&
            notification.data.getLong("gameId") == ((CommunityCardItem) getData()).gameId &&
            notification.data.getLong("socialGroupId") == ((CommunityCardItem) getData()).groupId) {
            CardItemNewInfo.RoomDanmakuInfo danmaku = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
            danmakuFlipper.addItem(TypedItem.wrap(danmaku));
            return;
        } else if (notification.name.equals(ACTION_UPDATE_DATA) &&
            notification.data.getLong("gameId") == ((CommunityCardItem) getData()).gameId &&
            notification.data.getLong("socialGroupId") == ((CommunityCardItem) getData()).groupId) {
            // The count text changes only when the incoming value differs from the stored
            // gameInfo. This branch never changes the stored gameInfo itself.
            CardItemNewInfo.GamePlayerNum gamePlayerNum = (CardItemNewInfo.GamePlayerNum) BundleUtils.getSerializable(notification.data, "data");

            if (((CommunityCardItem) getData()).gameInfo != null && gamePlayerNum.equals(((CommunityCardItem) getData()).gameInfo)) {
                return;
            }
            gamePlayNum.setText(FormatUtils.formatCount(gamePlayerNum.gamePlayingNum));
            return;
        } else if (notification.name.equals("ACTION_UPDATA_RECALL_DAMAKU_DATA")) {
            String messageId = notification.data.getString("message_id");
            CardItemNewInfo.RoomDanmakuInfo danmaku = (CardItemNewInfo.RoomDanmakuInfo) notification.data.getSerializable("data");
            if (danmaku != null) {
                danmakuFlipper.removeItem(TypedItem.wrap(danmaku));
            }
        }
        super.onNotify(notification);
    }

    // A null gameInfo only hides the friend row, so the play-count text keeps whatever it showed
    // before. Only the first friend is shown, and friends must not be null.
    private void bindGameInfo(CardItemNewInfo.GameInfo gameInfo) {

        if (gameInfo != null) {
            gamePlayNum.setText(FormatUtils.formatCount(gameInfo.gamePlayingNum));

            if (gameInfo.friends.size() > 0) {
                friendPlayingLayout.setVisibility(View.VISIBLE);
                playingFriendUsername.setText(gameInfo.friends.get(0).nickname);
                ImageLoadHelper.loadImage(friendAvatar, gameInfo.friends.get(0).avatar, ImageLoadHelper.getDefaultOptions());
            } else {
                friendPlayingLayout.setVisibility(View.GONE);
            }
        } else {
            friendPlayingLayout.setVisibility(View.GONE);
        }

        ((CommunityCardItem) getData()).gameInfo = gameInfo;

    }

    // On each tick the holder calls start on the flipper and logs an impression with the game id,
    // row position, group id and type sqkp.
    @Override
    protected void onPageTick() {
        super.onPageTick();
        danmakuFlipper.start();

        BizLogBuilder.map("index_card_show")
            .putValue("game_id", ((CommunityCardItem)getData()).gameId)
            .putValue("position", getItemPosition())
            .putValue("groupid", ((CommunityCardItem)getData()).groupId)
            .putValue("type", "sqkp")
            .commitAsync();
    }

    // Stops the flipper while the row is hidden; the next onPageTick starts it again.
    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();
        danmakuFlipper.stop();
    }
}
