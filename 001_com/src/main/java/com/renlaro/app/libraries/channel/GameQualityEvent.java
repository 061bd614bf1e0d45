package com.renlaro.app.libraries.channel;

/**
 * 游戏模式选择变更事件
 */

public interface GameQualityEvent {
    //画质模式改变
    String GAME_QUALITY_TYPE_CHANGED = "game_quality_type_changed";
}
