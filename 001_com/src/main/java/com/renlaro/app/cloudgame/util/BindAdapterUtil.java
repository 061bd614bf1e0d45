/*
 * Builds a horizontal row of tappable launcher icons from a list of game tools, for use as a
 * data-binding adapter. The adapter clears the container and adds one image view for each tool
 * flagged for the launcher. Each tap goes to the presenter, which opens a web dialog for that
 * tool.
 */
package com.renlaro.app.cloudgame.util;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.EntranceView;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

public class BindAdapterUtil {

    /**
     * With requireAll set, data binding calls this only when the layout supplies both the list and
     * the presenter.
     */
    @BindingAdapter(value = {"launchInfoItems", "handlePresenter"}, requireAll = true)
    public static void loadGameLaunchInfoItems(LinearLayout contentView, List<GameToolInfo> gameToolInfoList, final EntranceView presenter) {
        // A null list leaves the old icons in place; any non-null list, even an empty one, clears
        // the row first.
        if (gameToolInfoList == null) {
            return;
        }
        contentView.removeAllViews();
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        for (final GameToolInfo info : gameToolInfoList) {
            if (info.isInLauncher()) {
                Context context = contentView.getContext();
                ImageLoadView iconView = new ImageLoadView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = DensityUtil.dipToPx(context, 6f);
                layoutParams.rightMargin = DensityUtil.dipToPx(context, 6f);
                iconView.setLayoutParams(layoutParams);
                ImageLoadHelper.loadImage(iconView, info.getLauncherPicUrl());
                // Each lambda captures its own loop variable, so every icon opens the dialog for
                // the tool it was built from.
                iconView.setOnClickListener(v -> handleToolClick(presenter, info, v));
                contentView.addView(iconView);
            }
        }
    }

    private static void handleToolClick(EntranceView entranceView, GameToolInfo gameToolInfo, View v) {
        entranceView.showWebDialog(gameToolInfo);
    }
}
