/*
 * Picks the guide processor for a game id and registers it with the manager; ids without a guide
 * register nothing.
 */
package com.renlaro.app.cloudgame.gamescene;

import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.handle.VirtualPadView;

/**
 * 创建 按游戏的业务场景识别器
 *
 */
public class GameSceneFactory {

    /**
     * 创建场景识别器
     */
    public static void createScene(GameSceneManager manager, int gameId, CloudGamePlayer gameConnection,
                                   FrameLayout gameLayout, VirtualPadView padView) {
        // Each game has two ids that share one processor. A new instance is created per call, so a
        // second call for the same game adds another processor unless addProcessor's equals check
        // finds it already present.
        switch (gameId) {
            case Ff14GuideScene.GAME_ID_FF14:
            case Ff14GuideScene.GAME_ID_FF14_ALT:
                manager.addProcessor(new Ff14GuideScene(manager, gameConnection, gameLayout,
                                                        padView));
                break;
            case NarutoGuideScene.GAME_ID_NARUTO:
            case NarutoGuideScene.GAME_ID_NARUTO_ALT:
                manager.addProcessor(new NarutoGuideScene(manager, gameLayout, padView));
                break;
            case 1162044:
            case 1000032:
                manager.addProcessor(new ArkGuideProcessor(manager, gameLayout, padView));
                break;
            default:
                break;
        }
    }



}
