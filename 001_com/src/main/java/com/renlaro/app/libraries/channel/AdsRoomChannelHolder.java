/*
 * Renders a room promotion: initViews caches six views from the room layout, and bind fills them
 * from content.room and wires the goto label. Show and click stats send type zb with status and
 * game id, and no content condition.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.ads.model.entity.RoomAdsContent;
import com.renlaro.app.stat.BizLogBuilder;

public class AdsRoomChannelHolder extends AdsHolder<RoomAdsContent> {

    ImageLoadView coverImage;
    TextView watchingNumText;
    TextView titleText;
    TextView roomNameText;
    TextView gotoText;
    View liveLottieView;

    /**
     * Placeholder and error share one colour, so a cover that fails to load stays a plain block.
     */
    private ImageLoader.ImageOptions imageOptions = new ImageLoader.ImageOptions()
            .fadeIn(true)
            .placeholder(com.renlaro.app.businessbase.R.color.color_set_bar_bg)
            .error(com.renlaro.app.businessbase.R.color.color_set_bar_bg);


    public AdsRoomChannelHolder(Context context, RoomAdsContent adsContent, ServingPointInfo
            servingPoint) {
        super(context, adsContent, servingPoint);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ads_child_room;
    }

    @Override
    protected void initViews() {
        coverImage = (ImageLoadView) findView(R.id.room_cover);
        watchingNumText = (TextView) findView(R.id.watching_num_tv);
        titleText = (TextView) findView(R.id.title_tv);
        roomNameText = (TextView) findView(R.id.room_name_tv);
        gotoText = (TextView) findView(R.id.goto_tv);
        // Kept as a plain View because bind only toggles its visibility.
        liveLottieView = findView(R.id.lottie_live);
    }

    @Override
    protected void bind(RoomAdsContent content) {
        super.bind(content);
        ImageLoadHelper.loadImage(coverImage, content.room.getLiveCoverUrl(), imageOptions);
        // INVISIBLE rather than GONE keeps the label's space when nobody is watching. The
        // formatted count is set either way and, unlike the channel holder, has no suffix.
        watchingNumText.setVisibility(content.room.onlookNumber > 0 ? View.VISIBLE : View.INVISIBLE);
        watchingNumText.setText(FormatUtils.formatCount(content.room.onlookNumber));
        titleText.setText(content.room.name);
        // Shows current over total game positions: 3 filled of 8 renders "3/8". The room's name
        // goes to titleText instead.
        roomNameText.setText(String.format("%d/%d", content.room.currentGamePositionNumber,
                content.room.gamePositionNumber));
        gotoText.setOnClickListener(v -> onGotoClick(content, v));
        // The live animation is collapsed for rooms that are not live.
        liveLottieView.setVisibility(content.room.isLiveRoom() ? View.VISIBLE : View.GONE);
    }

    /**
     * Navigates to the redirect URL, then logs the click via logClick().
     */
    private void onGotoClick(RoomAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    @Override
    public void logShow() {
        BizLogBuilder.map("association_op_show")
                .putValue("status", servingPoint.status)
                .putValue("type", "zb")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }

    @Override
    public void logClick() {
        BizLogBuilder.map("association_op_click")
                .putValue("status", servingPoint.status)
                .putValue("type", "zb")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }
}
