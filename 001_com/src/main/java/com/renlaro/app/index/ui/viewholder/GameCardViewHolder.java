/*
 * Binds a GameCardItem to a video-backed index card. The header shows the icon, title and hot
 * mark, the video layout is bound to the item's video URL, and the gameInfo block shows online
 * avatars, the playing count and the first friend who is playing. Taps on the area layout, the
 * header and the area button all end in onCardClick, which opens the fake room or the game detail
 * page and logs a click. While attached, the card listens for game-data notifications and is
 * tracked by CardItemUpdateModel; detaching stops both and pauses the video. play, pause and
 * isPlaying forward to videoLayout.
 */
package com.renlaro.app.index.ui.viewholder;

import com.renlaro.app.libraries.channel.R;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.model.entity.GameCardItem;
import com.renlaro.app.index.ui.view.PlayUserAvatarListLayout;
import com.renlaro.app.index.video.VideoLayoutWrapper;
import com.renlaro.app.index.video.VideoPlayable;
import com.renlaro.app.index.video.VideoReportParams;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.CardItemUpdateModel;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.FormatUtils;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * 游戏卡片
 */
@PageRegistration(value = GameCardViewHolder.gameDataActionName)
public class GameCardViewHolder extends VideoCardViewHolder implements VideoPlayable {
    public static final int layoutId = R.layout.cg_index_game_card_item;

    /**
     * Notification name that onNotify handles itself; the class annotation registers it.
     */
    public final static String gameDataActionName = "ACTION_UPDATA_GAMECARD_DATA";

    View itemView;
    ImageLoadView gameIcon;
    TextView gameTitleText;
    TextView gamePlayNumText;

    View friendPlayingLayout;
    ImageLoadView friendAvatar;
    TextView friendNameText;

    PlayUserAvatarListLayout playUserAvatarList;
    LinearLayout areaLayout;
    View areaButton;
    ImageView hotIcon;

    /**
     * The item must be a GameCardItem, since any other type fails the cast with a
     * ClassCastException.
     */
    @Override
    public void setData(Object item) {
        GameCardItem data = (GameCardItem) item;
        bindGameCard(data);
    }

    /**
     * videoLayout is assigned here, and loadVideo, play, pause and isPlaying all rely on it.
     */
    public GameCardViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        gameIcon = (ImageLoadView) itemView.findViewById(R.id.gameicon);
        gameTitleText = (TextView) itemView.findViewById(R.id.gametitle);
        gamePlayNumText = (TextView) itemView.findViewById(R.id.gameplay_num);
        videoLayout = (VideoLayoutWrapper) itemView.findViewById(R.id.gamevideo);
        friendPlayingLayout = itemView.findViewById(R.id.friend_playing_layout);
        friendAvatar = (ImageLoadView) itemView.findViewById(R.id.friend_avatar);
        friendNameText = (TextView) itemView.findViewById(R.id.playing_friend_username);
        playUserAvatarList = (PlayUserAvatarListLayout) itemView.findViewById(R.id.playuser_showlist);
        areaLayout = (LinearLayout) itemView.findViewById(R.id.area_layout);
        areaButton = itemView.findViewById(R.id.areabtn);

        hotIcon = (ImageView) itemView.findViewById(R.id.hot_iv);
        LogFacade.errorObject("dvc: %s", "GameCardViewHolder:"+this+" itemView:"+itemView);
    }


    /**
     * Calls the base setData before anything else, because setGameInfo at the end reads and writes
     * through getData(). The card's rounded background is rebuilt on every bind with a 6dp radius
     * and the mask color.
     */
    public void bindGameCard(GameCardItem gameData) {
        super.setData(gameData);
        ImageLoadHelper.loadImage(gameIcon, gameData.gameIconUrl, new ImageLoader.ImageOptions().fadeIn(
                true).placeholder(R.color.color_fg_1).error(R.color.color_fg_1));
        gameTitleText.setText(gameData.gameTitle);
        hotIcon.setVisibility(gameData.isHot() ? View.VISIBLE : View.GONE);

        Drawable backgroundDrawable = new DrawableCreator.Builder()
                .setCornersRadius(DensityUtil.dip2px(getContext(), 6))
                .setSolidColor(getContext().getResources().getColor(R.color.color_mask_1))
                .build();
        friendPlayingLayout.setBackground(backgroundDrawable);
        loadVideo(gameData);
        friendNameText = (TextView) itemView.findViewById(R.id.playing_friend_username);
        // The area layout and the header only forward to areaButton, so all three taps run the
        // same onCardClick.
        areaLayout.setOnClickListener(this::onAreaClick);
        // The lambda captures this bind's gameData, and each rebind replaces the listener with one
        // for the new item.
        areaButton.setOnClickListener(v -> onCardClick(gameData, v));
        itemView.findViewById(R.id.gamecard_head)
                .setOnClickListener(this::onHeadClick);
        // Shows whatever gameInfo the item already holds. A null value clears the block until a
        // notification supplies data.
        setGameInfo(gameData.gameInfo);
    }

    private void onAreaClick(View v) {
        areaButton.callOnClick();
    }


    /**
     * Navigation uses the captured gameData, while the log reads getData(). The event is tagged
     * with type "spkp" and column "info".
     */
    private void onCardClick(GameCardItem gameData, View v) {
        if (gameData.isFakeGameCardItem()) {
            ServiceLocator.getRoomService().enterRoom(gameData.getFakeRoomId(),
                    null);
        } else {
            Navigation.jumpToRouteWithParams(PageType.gameDetailPage, new BundleBuilder().putLong("gameId", gameData.gameId)
                    .getBundle());
        }
        BizLogBuilder biz = BizLogBuilder.map("index_card_click")
                .putValue("game_id", ((GameCardItem) getData()).gameId)
                .putValue("position", getPosition())
                .putValue("type", "spkp")
                .putValue("column", "info");
        // The room id is added to the event only for fake game cards, whose click entered that
        // room.
        if (((GameCardItem) getData()).isFakeGameCardItem()) {
            biz.putValue("roomid", ((GameCardItem) getData()).getFakeRoomId());
        }
        biz
                .commitAsync();
    }


    private void onHeadClick(View view) {
        areaButton.callOnClick();
    }

    /**
     * getData() must already hold a GameCardItem, since it is cast and added to
     * CardItemUpdateModel here.
     */
    @Override
    public void notifyAttached() {
        super.notifyAttached();
        EventRegistry.getInstance().register(this);
        CardItemUpdateModel.getInstance().addGameCard((GameCardItem) getData());
    }

    /**
     * Undoes notifyAttached, then pauses the video so it saves its playback state when it is
     * playing.
     */
    @Override
    public void notifyDetached() {
        super.notifyDetached();
        EventRegistry.getInstance().unregister(this);
        CardItemUpdateModel.getInstance().removeGameCard((GameCardItem) getData());
        pause();
    }

    /**
     * Logs a show event on each page tick, with the same game id, position, type and fake-room
     * fields as the click event but no column.
     */
    @Override
    protected void onPageTick() {
        super.onPageTick();
        BizLogBuilder biz = BizLogBuilder.map("index_card_show")
                .putValue("game_id", ((GameCardItem) getData()).gameId)
                .putValue("position", getPosition())
                .putValue("type", "spkp");
        if (((GameCardItem) getData()).isFakeGameCardItem()) {
            biz.putValue("roomid", ((GameCardItem) getData()).getFakeRoomId());
        }
        biz.commitAsync();
    }

    /**
     * Only game-data notifications carrying this card's gameId are handled here. Anything else
     * goes to the base onNotify, including a game-data notification for a different game.
     */
    @Override
    public void onNotify(FrameworkNotification notification) {
        // Refreshes only when the stored info is null or differs. A null payload with non-null
        // stored info counts as different.
        if (notification.name.equals(gameDataActionName)
                && notification.data.getLong("gameId") == ((GameCardItem) getData()).gameId) {
            CardItemNewInfo.GameInfo gameInfo = (CardItemNewInfo.GameInfo) BundleUtils.getSerializable(notification.data, "data");
            // For example, a stored null always refreshes, and a payload equal to the stored info
            // is skipped.
            if (((GameCardItem) getData()).gameInfo == null || gameInfo == null || !gameInfo.equals(((GameCardItem) getData()).gameInfo)) {
                setGameInfo(gameInfo);
            }
        } else {
            super.onNotify(notification);
        }
    }

    /**
     * Null clears avatars and the play count text and hides the friend row.
     * friends must not be null when gameInfo is set. The result is written back to the shared
     * entity.
     */
    private void setGameInfo(CardItemNewInfo.GameInfo gameInfo) {
        if (gameInfo != null) {
            playUserAvatarList.setAvatars(gameInfo.onlineUserList);
            gamePlayNumText.setText(FormatUtils.formatCount(gameInfo.gamePlayingNum));
            // Only the first friend is shown. With three friends, the row shows the first one's
            // nickname and avatar.
            if (gameInfo.friends.size() > 0) {
                friendPlayingLayout.setVisibility(View.VISIBLE);
                friendNameText.setText(gameInfo.friends.get(0).nickname);
                ImageLoadHelper.loadImage(friendAvatar, gameInfo.friends.get(0).avatar, ImageLoadHelper.getDefaultOptions());
            } else {
                friendPlayingLayout.setVisibility(View.GONE);
            }
        } else {
            playUserAvatarList.setAvatars(null);
            gamePlayNumText.setText(null);
            friendPlayingLayout.setVisibility(View.GONE);
        }
        ((GameCardItem) getData()).gameInfo = gameInfo;
    }

    /**
     * Builds the report params for the video player: column "video", page "index", the cover URL
     * as extra, and the long gameId narrowed to int.
     */
    protected void loadVideo(GameCardItem gameData) {
        String url = gameData.getVideoUrl();
        VideoReportParams params = new VideoReportParams.Builder()
                .setColumn("video")
                .setPageName("index")
                .setExtra(gameData.getCoverUrl())
                .setGameId((int) gameData.gameId)
                .build();
        videoLayout.bind(url, params);
    }

    @Override
    public void play() {
        // Restores saved playback only when the layout reports a usable video. Otherwise the call
        // does nothing.
        if (videoLayout != null && videoLayout.isVideoAvailable()) {
            videoLayout.restorePlayback();
        }
    }

    /**
     * 当前卡片视频有流播放，暂停
     */
    @Override
    public void pause() {
        if (videoLayout != null && videoLayout.isPlaying()) {
            videoLayout.savePlayback();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false when there is no video layout.
        if (videoLayout != null) {
            return videoLayout.isPlaying();
        }
        return false;
    }

    /**
     * Always true, so this card can be chosen for automatic playback.
     */
    @Override
    public boolean isAutoPlayable() {
        return true;
    }


}
