package com.renlaro.app.videoloader.view;

public interface PlayerActions {
    // 播放出错，参数为错误码
    void onPlayError(String errorCode);
    // 清晰度切换结束，success 表示是否成功
    void onDefinitionSwitched(String definitionLabel, boolean success);

    // 全屏状态切换
    void onFullscreenChanged(boolean fullscreen);

    // 设置当前播放位置
    void setPosition(long position);

    // 静音状态切换
    void onMuteChanged(boolean mute);

    // 设置视频时长
    void setDuration(long duration);

    // 缓冲结束，参数为本次卡顿时长
    void onBufferingEnd(long stallTime);

    // 开始切换到下一个清晰度
    void onDefinitionSwitch(String definitionLabel);

    // 播放
    void play();

    // 播放完成
    void onPlayComplete();

    // 停止播放
    void stop();

    // 播放暂停
    void onPlayPaused();

    // 上一个视频
    void playPrevious();

    // 重试
    void retry();

    // 开始缓冲（卡顿）
    void onBufferingStart();
}
