/*
 * Callbacks an entrance view receives on launcher state changes and game entry, plus opening tool
 * pages and exposing its root view.
 */
package com.renlaro.app.libraries.channel;

import android.view.View;

import com.renlaro.app.model.game.GameToolInfo;

public interface EntranceView {

    void onGameIn();

    void onGameLauncher(int gameState);

    /**
     * 根据工具配置信息，打开页面
     * @param toolInfo 包含第三方网页地址
     */
    void showWebDialog(GameToolInfo toolInfo);

    /**
     * 获取入口自己的Root视图
     * @return root视图
     */
    View getRootView();
}
