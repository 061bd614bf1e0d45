/*
 * Renders a channel promotion: initViews finds the title, watcher-count and goto views, and bind
 * fills them from content.channel and wires goto to navigation plus a click stat. Stats use type
 * pd with status and game id.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.ads.model.entity.ChannelAdsContent;
import com.renlaro.app.stat.BizLogBuilder;

public class AdsTitleChannelHolder extends AdsHolder<ChannelAdsContent> {

    TextView titleText;
    TextView watchingNumText;
    TextView gotoText;

    public AdsTitleChannelHolder(Context context, ChannelAdsContent adsContent,
                                 ServingPointInfo servingPoint) {
        super(context, adsContent, servingPoint);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ads_child_channel;
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findView(R.id.title_tv);
        watchingNumText = (TextView) findView(R.id.watching_num_tv);
        gotoText = (TextView) findView(R.id.goto_tv);
    }

    @Override
    protected void bind(ChannelAdsContent content) {
        super.bind(content);
        titleText.setText(content.channel.name);
        // INVISIBLE keeps the row's space when onlookNumber is 0. The count plus its fixed suffix
        // is still written, so it shows once a rebind brings a positive number.
        watchingNumText.setVisibility(content.channel.onlookNumber > 0 ? View.VISIBLE : View.INVISIBLE);
        watchingNumText.setText(FormatUtils.formatCount(content.channel.onlookNumber) + "人热聊中");
        // The listener captures this content, so a later bind replaces it with one for the new
        // content.
        gotoText.setOnClickListener(v -> onGotoClick(content, v));
    }

    /**
     * Navigation comes first; the click stat is then logged through logClick().
     */
    private void onGotoClick(ChannelAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    @Override
    public void logShow() {
        // The show stat omits any condition key; channels are told apart only by type pd.
        BizLogBuilder.map("association_op_show")
                .putValue("status", servingPoint.status)
                .putValue("type", "pd")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }

    @Override
    public void logClick() {
        BizLogBuilder.map("association_op_click")
                .putValue("status", servingPoint.status)
                .putValue("type", "pd")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }
}
