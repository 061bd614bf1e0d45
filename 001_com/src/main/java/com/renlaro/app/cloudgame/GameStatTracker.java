/*
 * Sends analytics events for the cloud-game launch flow and its dialogs. Each event is built with
 * BizLogBuilder.map(eventName), filled with key/value pairs and committed asynchronously. Every
 * event carries from, game_id, room_id and game_session_id, mostly read from the CloudGameRuntime
 * argument, so those runtime values must be set before reporting. Durations are
 * SystemClock.uptimeMillis() minus a start time kept by the runtime, so that start time must come
 * from the same uptime clock, which does not advance in deep sleep. Dialog events all use dlg_show
 * or dlg_click and are told apart by their column and element values.
 */
package com.renlaro.app.cloudgame;

import android.os.SystemClock;

import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * 启动游戏埋点
 */
public class GameStatTracker {

    //-----------------------------------------------------------
    // 启动游戏链路

    /**
     * 点击按钮
     */
    public static void reportGameClick(int gameId, long roomId, CloudGameRuntime runtime) {
        // Game and room id come from the caller's arguments, not from runtime; only the source tag
        // and the session id are read from runtime.
        BizLogBuilder.map("game_click")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", gameId)
                .putValue("room_id", roomId)
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 开始启动游戏
     */
    public static void reportGameStart(CloudGameRuntime runtime) {
        // All four common fields are read from runtime here, so its game and room id must already
        // be set when this is called.
        BizLogBuilder.map("game_start")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 发起启动游戏
     */
    public static void reportLaunchGame(boolean muted, CloudGameRuntime runtime) {
        // The muted argument is sent under key k8, the same key the timeout event uses for it.
        BizLogBuilder.map("launch_game")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("k8", muted)
                .commitAsync();
    }

    /**
     * 启动游戏超时
     */
    public static void reportLaunchGameTimeout(boolean muted, CloudGameRuntime runtime) {
        // The payload matches launch_game, including muted under k8; only the event name differs.
        BizLogBuilder.map("launch_game_timeout")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("k8", muted)
                .commitAsync();
    }

    /**
     * 游戏已开始
     */
    public static void reportGameStarted(CloudGameRuntime runtime) {
        // Carries only the four common fields and no timing values.
        BizLogBuilder.map("game_started")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 游戏暂停
     */
    public static void reportGamePaused(CloudGameRuntime runtime) {
        BizLogBuilder.map("game_paused")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 游戏暂停超时
     */
    public static void reportGamePauseTimeout(CloudGameRuntime runtime) {
        // The pause timeout is logged as its own event name, with the same common fields as
        // game_paused.
        BizLogBuilder.map("game_pause_timeout")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 游戏排队/可玩/游玩状态切换
     */
    public static void reportGameStatus(int prevStatus, int status, CloudGameRuntime runtime) {
        // Each branch assigns statusDesc, which Java requires before it is read below, so the
        // numeric status is always sent with a text label.
        String statusDesc;
        switch (status) {
            case 0: {
                statusDesc = "idle";
                break;
            }
            case 1: {
                statusDesc = "starting";
                break;
            }
            case 2: {
                statusDesc = "queue_over_time";
                break;
            }
            case 3: {
                statusDesc = "queue";
                break;
            }
            case 4: {
                statusDesc = "can_play";
                break;
            }
            case 5: {
                statusDesc = "queue_error";
                break;
            }
            case 6: {
                statusDesc = "queue_restart";
                break;
            }
            case 7: {
                statusDesc = "launching";
                break;
            }
            case 9: {
                statusDesc = "playing";
                break;
            }
            case 10: {
                statusDesc = "pause";
                break;
            }
            case 11: {
                statusDesc = "pause_timeout";
                break;
            }
            case 12: {
                statusDesc = "pause_launching";
                break;
            }
            // Catches 8, which has no case of its own, and any value outside 0 to 12, e.g. -1 or
            // 13, labelling them "unknown".
            default: {
                statusDesc = "unknown";
                break;
            }
        }
        // The common fields go in first. The status-specific keys are added to the same builder
        // below, and the single commit at the end sends them all as one event.
        BizLogBuilder builder = BizLogBuilder.map("game_status")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId());
        builder.putValue("status", status);
        builder.putValue("status_desc", statusDesc);
        // Extra fields are added only for statuses 9, 3, 5 and 4. This switch has no default, so
        // any other status adds nothing here.
        switch (status) {
            // playing
            case 9: {
                // Remaining play time as held by runtime, sent only while playing.
                builder.putValue("left_time", runtime.getLeftTime());
                break;
            }
            // queue
            case 3: {
                builder.putValue("estimate_wait_time", runtime.getEstimateWaitTime());
                break;
            }
            // queue_error
            case 5: {
                builder.putValue("estimate_wait_time", runtime.getEstimateWaitTime());
                // Time since queueing began, e.g. a queue start at uptime 10000 ms and a call at
                // 25000 ms gives a duration of 15000.
                builder.putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime());
                break;
            }
            // can_play
            case 4: {
                // can_play sends the remaining confirm time together with the total time spent
                // queueing up to now.
                builder.putValue("left_confirm_time", runtime.getLeftConfirmTime());
                builder.putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime());
                break;
            }
        }
        // This check depends on the previous status, not the new one, so queue_duration is
        // attached on every transition out of status 3, e.g. 3 to 4 or 3 to 5.
        if (prevStatus == 3) {
            builder.putValue("queue_duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime());
        }
        // Moving to idle (0) adds the time since the runtime's game-ready time, e.g. ready at 5000
        // ms and now at 65000 ms gives a play_duration of 60000.
        if (status == 0) {
            builder.putValue("play_duration", SystemClock.uptimeMillis() - runtime.getGameReadyTime());
        }
        // Committed once, after all optional keys are in place; a key added after this would not
        // be sent.
        builder.commitAsync();
    }

    //-----------------------------------------------------------
    // 弹窗

    /**
     * wifi弹窗展现
     */
    public static void reportWifiDialogShow(int gameId, CloudGameRuntime runtime) {
        // Game id comes from the argument, while room and session come from runtime. The column
        // value identifies the wifi dialog.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_wifi")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", gameId)
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * wifi弹窗取消按钮
     */
    public static void reportWifiDialogCancel(int gameId, CloudGameRuntime runtime) {
        // Clicks add an element naming the pressed button; show events carry no element.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_wifi")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", gameId)
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 计时弹窗展现
     */
    public static void reportTimeDialogShow(CloudGameRuntime runtime) {
        // The timer dialog uses column game_dlg_time for both its show and its click events.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_time")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 计时弹窗确认按钮
     */
    public static void reportTimeDialogConfirm(CloudGameRuntime runtime) {
        // The confirm press differs from the cancel event below only by its element value.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_time")
                .putValue("element", "confirm")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 计时弹窗取消按钮
     */
    public static void reportTimeDialogCancel(CloudGameRuntime runtime) {
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_time")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 换游戏弹窗展现
     */
    public static void reportChangeGameDialogShow(CloudGameRuntime runtime) {
        // The change-game dialog shares its column between the show event and the two buttons
        // below.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_queue_changegame")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 换游戏弹窗重新排队按钮
     */
    public static void reportChangeGameDialogRequeue(CloudGameRuntime runtime) {
        // The element value is the literal "re-queue"; the miss dialog uses the same string.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_changegame")
                .putValue("element", "re-queue")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 换游戏弹窗取消按钮
     */
    public static void reportChangeGameDialogCancel(CloudGameRuntime runtime) {
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_changegame")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 悬浮窗弹窗展现
     */
    public static void reportFloatDialogShow(CloudGameRuntime runtime) {
        // The float dialog events carry only the common fields plus column, and element for
        // clicks.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_float")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 悬浮窗弹窗打开按钮
     */
    public static void reportFloatDialogOpen(CloudGameRuntime runtime) {
        // The open press is logged under element "open"; the cancel press below uses "cancel".
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_float")
                .putValue("element", "open")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 悬浮窗弹窗取消按钮
     */
    public static void reportFloatDialogCancel(CloudGameRuntime runtime) {
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_float")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .commitAsync();
    }

    /**
     * 排队弹窗展现
     */
    public static void reportQueueDialogShow(CloudGameRuntime runtime) {
        // Queue dialog events add the elapsed queue time, the current queue position and the
        // result of runtime.hasLastFailedScheduleId() under key k1.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_queue")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueuePosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 排队弹窗取消按钮
     */
    public static void reportQueueDialogCancel(CloudGameRuntime runtime) {
        // The runtime values are read again at click time, so duration and position reflect the
        // moment of the press, not the moment the dialog was shown.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueuePosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 排队成功弹窗展现
     */
    public static void reportQueueSucDialogShow(CloudGameRuntime runtime) {
        // Unlike the queue dialog, position here is the starting position from
        // getQueueStartPosition, not the current position.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_queue_suc")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueueStartPosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 排队成功弹窗进入按钮
     */
    public static void reportQueueSucDialogEnter(CloudGameRuntime runtime) {
        // Enter, cancel and auto all send the same payload as the show event, with only the
        // element differing.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_suc")
                .putValue("element", "enter")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueueStartPosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 排队成功弹窗取消按钮
     */
    public static void reportQueueSucDialogCancel(CloudGameRuntime runtime) {
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_suc")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueueStartPosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 排队成功弹窗自动进入
     */
    public static void reportQueueSucDialogAuto(CloudGameRuntime runtime) {
        // An automatic entry is still logged as dlg_click, with element "auto", so it is told
        // apart from a real press only by that value.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_suc")
                .putValue("element", "auto")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .putValue("position", runtime.getQueueStartPosition())
                .putValue("k1", runtime.hasLastFailedScheduleId())
                .commitAsync();
    }

    /**
     * 错过排队弹窗出现
     */
    public static void reportQueueMissDialogShow(CloudGameRuntime runtime) {
        // Miss dialog events carry the elapsed queue duration but no position and no k1.
        BizLogBuilder.map("dlg_show")
                .putValue("column", "game_dlg_queue_miss")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .commitAsync();
    }

    /**
     * 错过排队弹窗重新排队
     */
    public static void reportQueueMissDialogRequeue(CloudGameRuntime runtime) {
        // The re-queue press sends the duration up to the press, using the same queue start time
        // as the show event.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_miss")
                .putValue("element", "re-queue")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .commitAsync();
    }

    /**
     * 错过排队弹窗取消
     */
    public static void reportQueueMissDialogCancel(CloudGameRuntime runtime) {
        // The cancel press matches the re-queue event except for its element value.
        BizLogBuilder.map("dlg_click")
                .putValue("column", "game_dlg_queue_miss")
                .putValue("element", "cancel")
                .putValue("from", runtime.getSourceTag())
                .putValue("game_id", runtime.getGameId())
                .putValue("room_id", runtime.getRoomId())
                .putValue("game_session_id", runtime.getGameSessionId())
                .putValue("duration", SystemClock.uptimeMillis() - runtime.getQueueStartTime())
                .commitAsync();
    }
}
