/*
 * Renders a tool promotion with just a title and a goto label: bind sets the tool's title and
 * wires goto to navigate to the redirect URL and then log a click. Show and click stats both use
 * type tool with status and game id.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.ads.model.entity.ToolAdsContent;
import com.renlaro.app.stat.BizLogBuilder;

public class AdsToolChannelHolder extends AdsHolder<ToolAdsContent> {

    TextView titleText;
    TextView gotoText;

    public AdsToolChannelHolder(Context context, ToolAdsContent adsContent,
                                ServingPointInfo servingPoint) {
        super(context, adsContent, servingPoint);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_ads_child_tool;
    }

    @Override
    protected void initViews() {
        // Both views must be found before bind, since bind uses them without null checks.
        titleText = (TextView) findView(R.id.title_tv);
        gotoText = (TextView) findView(R.id.goto_tv);
    }

    @Override
    protected void bind(ToolAdsContent content) {
        super.bind(content);
        // The title comes from content.tool.title, which bind reads directly.
        titleText.setText(content.tool.title);
        gotoText.setOnClickListener(v -> onGotoClick(content, v));
    }

    /**
     * Navigation happens first; logClick() here only logs the click stat.
     */
    private void onGotoClick(ToolAdsContent content, View v) {
        Navigation.navigate(content.redirectUrl, (Bundle) null);
        logClick();
    }

    @Override
    public void logShow() {
        // Neither stat sends a condition key; the event name alone separates show from click.
        BizLogBuilder.map("association_op_show")
                .putValue("status", servingPoint.status)
                .putValue("type", "tool")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }

    @Override
    public void logClick() {
        BizLogBuilder.map("association_op_click")
                .putValue("status", servingPoint.status)
                .putValue("type", "tool")
                .putValue("game_id", servingPoint.gameId)
                .commitAsync();
    }
}
