package com.renlaro.app.businessbase.modelapi.cloudgame;

import android.content.Context;
import android.graphics.Bitmap;

import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.model.media.MediaItem;

import java.util.List;

/**
 * 云游戏内部控制器
 */
public interface CloudGameController extends CloudGameLifecycleListener {
    /**
     * 正在玩游戏的通知
     */
    String PLAYING_NOTIFICATION = "notification_cloud_game_playing";
    /**
     * 退出游戏的通知
     */
    String EXIT_NOTIFICATION = "notification_cloud_game_exit";
    /**
     * 助力状态变化的通知
     */
    String HELP_STATUS_NOTIFICATION = "notification_help_status_change";

    /**
     * 云游戏真正开始运行的通知
     */
    String REAL_STARTED_NOTIFICATION = "notification_cloud_game_real_started";

    /**
     * 添加状态监听器
     *
     * @param listener StatusChangeListener
     */
    void addStatusListener(StatusChangeListener listener);

    /**
     * 移除状态监听器
     *
     * @param listener StatusChangeListener
     */
    void removeStatusListener(StatusChangeListener listener);

    /**
     * 获取当前帮玩状态
     *
     * @return 帮玩状态码
     */
    int getHelpPlayStatus();

    /**
     * 获取正在代玩的邀请用户 id
     *
     * @return 代玩用户 id，不在代玩中时为 0
     */
    long getHelpPlayUserId();

    /**
     * 游戏是否正在运行过程中
     *
     * @return true -> 正在运行或正在进入中
     */
    boolean isRunning();

    /**
     * 拉起游戏
     *
     * @param context   必须ui context
     * @param gameId    游戏id
     * @param sourceTag 来源
     */
    void startGame(Context context, int gameId, String sourceTag);

    /**
     * 以测试参数拉起游戏
     *
     * @param context           必须ui context
     * @param gameId            游戏id
     * @param sourceTag         来源
     * @param maxPlayerNum      最大玩家数
     * @param firstFrameTimeout 首帧超时
     * @param startTimeout      启动超时
     * @param heartbeatPeriod   心跳间隔
     * @param heartbeatTimeout  心跳超时
     * @param takeControl       是否拿起手柄
     */
    void startGameTest(Context context, int gameId, String sourceTag, int maxPlayerNum, int firstFrameTimeout, int startTimeout, int heartbeatPeriod, int heartbeatTimeout, boolean takeControl);

    /**
     * 请求MediaItem
     *
     * @param callback ResultCallback
     */
    void requestMediaItem(ServiceResultCallback<MediaItem> callback);

    /**
     * 拉起游戏
     *
     * @param context Activity Context
     * @param gameId 游戏id
     * @param scheduleId 调度id
     * @param sourceTag 来源
     */
    void startGame(Context context, int gameId, long scheduleId, String sourceTag);


    /**
     * 拉起游戏
     *
     * @param context Activity Context
     * @param gameId 游戏id
     * @param scheduleId 调度id
     * @param sourceTag 来源
     * @param takeControl 是否拿起手柄
     */
    void startGame(Context context, int gameId, long scheduleId, String sourceTag, boolean takeControl);

    /**
     * 上报游戏音频链路统计
     *
     * @param isMixing 是否在混音
     */
    void reportAudioStats(boolean isMixing);

    /**
     * 开始节点测速
     */
    void startSpeedTest();

    /**
     * 注册帮玩邀请的推送消息
     */
    void registerHelpPlayPushMessage();

    /**
     * 重新显示主游戏画面
     */
    void resumeGameView();

    /**
     * 请求截屏
     *
     * @param callback ResultCallback
     */
    void requestScreenshot(ServiceResultCallback<Bitmap> callback);

    /**
     * 获取所有节点的测速结果
     *
     * @return list nodeResult
     */
    List<NodeSpeedResult> getNodeSpeeds();

    /**
     * 显示帮玩计时窗口
     */
    void showHelpPlayingDialog();

    /**
     * 开始一轮游戏音频链路统计
     */
    void startAudioStatsSession();

    /**
     * 邀请用户帮玩当前游戏
     *
     * @param userId   要邀请的用户的ID
     * @param listener 回调
     */
    void inviteHelpPlay(long userId, VoidResultCallback listener);

    /**
     * 打开游戏内聊天面板
     */
    void openChat();
}
