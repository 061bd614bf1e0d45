/*
 * Shows a status bar notification for one runtime's game state, posted and cancelled under this
 * object's hashCode as its id. onGameStatusChanged maps each status code to a builder method; each
 * builder reads the runtime's name, queue position or session duration at that moment. Statuses 0
 * and 2 cancel the notification. Queue heartbeats rebuild the queue notifications from the
 * runtime's current status. Each notification is posted with ACTION_TRIGGER_GAME_STATUS, and
 * onNotify reacts to a framework notification of that name by asking the runtime to resume its
 * status.
 */
package com.renlaro.app.cloudgame.manager;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.PageRegistration;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.cloudgame.model.pojo.GameHeartBeat;
import com.renlaro.app.cloudgame.model.pojo.QueueGameResult;
import com.renlaro.app.libraries.base.notification.NotificationService;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.AppContext;

/**
 * @Description 通知栏的游戏状态提示
 */
@PageRegistration(GameStatusNotifier.ACTION_TRIGGER_GAME_STATUS)
public class GameStatusNotifier implements NotificationObserver, CloudGameManager.GameStatusListener {

    /**
     * Serves as the page registration key, as the action posted with every notification, and as
     * the name matched in onNotify.
     */
    public static final String ACTION_TRIGGER_GAME_STATUS = "action_trigger_game_status";

    /**
     * Passed to createBuilder for every notification built here.
     */
    private static final String GAME_PACKAGE = "com.renlaro.app.gameplay";

    private final Context context;

    /**
     * Read each time a notification is built, so the text reflects the runtime's values at that
     * moment.
     */
    private CloudGameRuntime runtime;

    public GameStatusNotifier(CloudGameRuntime runtime) {
        context = AppContext.getInstance().getContext();
        this.runtime = runtime;
        // Registers itself with EventRegistry as soon as it is built.
        EventRegistry.getInstance().register(this);
    }

    private void cancelNotification() {
        // Uses the same hashCode id as showNotification, so this cancels what this notifier
        // posted.
        NotificationService.cancelNotification(hashCode());
    }

    private void showNotification(NotificationCompat.Builder builder) {
        NotificationService.showNotification(hashCode(), builder, ACTION_TRIGGER_GAME_STATUS, null);
    }

    private NotificationCompat.Builder buildNotification(String title, String content) {
        NotificationCompat.Builder builder = NotificationService.createBuilder(GAME_PACKAGE);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and a tap leaves it in
        // place.
        builder.setAutoCancel(false).setOngoing(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        // The ticker repeats the content text.
        builder.setTicker(content);
        return builder;
    }

    private void showLoadingNotification() {
        showNotification(buildNotification("云游戏", "云游戏加载中"));
    }

    private void showQueueingNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("排队中");
        StringBuilder content = new StringBuilder();
        // The queue position is read at build time; for example, a position of 5 is inserted into
        // the text as 5.
        content.append("排队中，你当前排在第").append(runtime.getQueuePosition()).append("名");

        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        // Alerting only once lets repeated rebuilds from queue heartbeats update the text without
        // alerting the user again.
        builder.setOnlyAlertOnce(true);
        showNotification(builder);
    }

    private void showQueueSuccessNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("排队成功");
        StringBuilder content = new StringBuilder();
        // The session duration is divided by 1000 with truncation to whole seconds, so 30500
        // becomes 30.
        content.append("请于").append(runtime.getSessionDuration() / 1000L).append("秒内进入游戏");

        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        // Only this state raises priority to PRIORITY_MAX.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        showNotification(builder);
    }

    private void showQueueErrorNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("排队出错");
        StringBuilder content = new StringBuilder();
        content.append("排队出错，是否重试？");

        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        showNotification(builder);
    }

    private void showMissedQueueNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("错过排队");
        StringBuilder content = new StringBuilder();
        content.append("错过排队，是否重试？");
        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        showNotification(builder);
    }

    private void showStartingNotification() {
        StringBuilder sb = new StringBuilder();
        sb.append(runtime.getGameName()).append("启动中");
        NotificationCompat.Builder builder = buildNotification(sb.toString(), sb.toString());
        showNotification(builder);
    }

    private void showPlayingNotification() {
        StringBuilder sb = new StringBuilder();
        sb.append(runtime.getGameName()).append("游玩中");
        NotificationCompat.Builder builder = buildNotification(sb.toString(), sb.toString());
        showNotification(builder);
    }

    private void showPausedNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("挂起中");
        StringBuilder content = new StringBuilder();
        content.append("点击恢复游戏");
        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        showNotification(builder);
    }

    private void showResumingNotification() {
        StringBuilder sb = new StringBuilder();
        sb.append(runtime.getGameName()).append("恢复中");
        NotificationCompat.Builder builder = buildNotification(sb.toString(), sb.toString());
        showNotification(builder);
    }

    private void showPauseTimeoutNotification() {
        StringBuilder title = new StringBuilder();
        title.append(runtime.getGameName()).append("挂起超时, 已为你退出游戏");
        StringBuilder content = new StringBuilder();
        content.append("点击重新开始游戏");
        NotificationCompat.Builder builder = buildNotification(title.toString(), content.toString());
        showNotification(builder);
    }

    @Override
    public void onGameStatusChanged(int type, int status) {
        // Status 8 and any unlisted value leave the current notification unchanged.
        switch (status) {
            case 0:
            case 2:
                cancelNotification();
                break;
            case 1:
                showLoadingNotification();
                break;
            case 3:
                showQueueingNotification();
                break;
            case 4:
                showQueueSuccessNotification();
                break;
            case 5:
                showQueueErrorNotification();
                break;
            case 6:
                showMissedQueueNotification();
                break;
            case 7:
                showStartingNotification();
                break;
            case 9:
                showPlayingNotification();
                break;
            case 10:
                showPausedNotification();
                break;
            case 11:
                showPauseTimeoutNotification();
                break;
            case 12:
                showResumingNotification();
                break;
        }

    }

    @Override
    public void onQueueHeartbeatResult(QueueGameResult result) {
        // Ignores the result's fields and reads the runtime's status instead: 3 refreshes the
        // queue-position notification, 4 the queue-success one, and any other value does nothing.
        int status = runtime.getStatus();
        if (status == 3) {
            showQueueingNotification();
        } else if (status == 4) {
            showQueueSuccessNotification();
        }
    }

    /**
     * Game heartbeats and their errors do not change the notification.
     */
    @Override
    public void onGameHeartbeatResult(GameHeartBeat result) {

    }

    @Override
    public void onGameHeartbeatError(String errorMsg, String type) {

    }

    @Override
    public void onNotify(FrameworkNotification notificationName) {
        // Only the notification name is compared; its data is not read.
        if (ACTION_TRIGGER_GAME_STATUS.equals(notificationName.name)) {
            runtime.resumeGameStatus();
        }
    }

}
