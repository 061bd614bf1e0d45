/*
 * Exposes cloud-game operations through the CloudGameController interface as one-line calls into
 * singletons, keeping no state of its own. The constructor registers the instance with
 * AppForegroundMonitor, so every return of the app to the foreground starts a node speed test, and
 * getNodeSpeeds later reads what SpeedTester has collected. The three startGame overloads all end
 * in CloudGameManager.startGameSimple, with schedule id 0 and takeControl false filled in as
 * defaults. Help-play status is read from CloudGameControlManager, while inviting a helper goes
 * through CloudGameManager.
 */
package com.renlaro.app.cloudgame;

import android.content.Context;
import android.graphics.Bitmap;

import com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController;
import com.renlaro.app.businessbase.modelapi.cloudgame.NodeSpeedResult;
import com.renlaro.app.businessbase.modelapi.cloudgame.StatusChangeListener;
import com.renlaro.app.cloudgame.helpplay.CloudGameControlManager;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.cloudgame.manager.SpeedTester;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.ChannelStats;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.VoidResultCallback;
import com.renlaro.app.model.media.MediaItem;

import java.util.List;

/**
 * Implements CloudGameController by passing each call to CloudGameManager,
 * CloudGameControlManager, SpeedTester or ChannelStats.
 */
public class CloudGameServiceImpl implements CloudGameController, AppForegroundMonitor.AppStateListener {

    /**
     * Each constructed instance adds itself as a listener, and nothing in this class removes it,
     * so a second instance would start a second speed test on every foreground change.
     */
    public CloudGameServiceImpl() {
        AppForegroundMonitor.getInstance().addListener(this);
    }

    @Override
    public void registerHelpPlayPushMessage() {
        CloudGameControlManager.INSTANCE.registerPushMessage();
    }

    @Override
    public void startSpeedTest() {
        SpeedTester.getInstance().startTest();
    }

    @Override
    public void startGame(Context context, int gameId, String sourceTag) {
        // Passes schedule id 0.
        startGame(context, gameId, 0L, sourceTag);
    }

    @Override
    public void startGame(Context context, int gameId, long scheduleId, String sourceTag) {
        // Calls the five-argument variant with takeControl set to false.
        startGame(context, gameId, scheduleId, sourceTag, false);
    }

    @Override
    public void startGame(Context context, int gameId, long scheduleId, String sourceTag, boolean takeControl) {
        // The only start path among the overloads; the separate test start below passes its
        // timeouts and heartbeat settings straight through instead.
        CloudGameManager.getInstance().startGameSimple(context, gameId, scheduleId, sourceTag, takeControl);
    }

    @Override
    public void startGameTest(Context context, int gameId, String sourceTag, int maxPlayerNum, int firstFrameTimeout, int startTimeout, int heartbeatPeriod, int heartbeatTimeout, boolean takeControl) {
        CloudGameManager.getInstance().startGameTest(context, gameId, sourceTag, maxPlayerNum, firstFrameTimeout, startTimeout, heartbeatPeriod, heartbeatTimeout, takeControl);
    }

    @Override
    public boolean isRunning() {
        // Running means the manager's isAnyRuntimeActive result, not isGamePlaying, which is what
        // CloudGamePlayFragment uses to block the back press.
        return CloudGameManager.getInstance().isAnyRuntimeActive();
    }

    @Override
    public void requestScreenshot(ServiceResultCallback<Bitmap> callback) {
        CloudGameManager.getInstance().captureScreenshot(callback);
    }

    @Override
    public void requestMediaItem(ServiceResultCallback<MediaItem> callback) {
        CloudGameManager.getInstance().getMediaItem(callback);
    }

    @Override
    public void addStatusListener(StatusChangeListener statusChangeListener) {
        CloudGameManager.getInstance().addListener(statusChangeListener);
    }

    @Override
    public void removeStatusListener(StatusChangeListener statusChangeListener) {
        CloudGameManager.getInstance().removeListener(statusChangeListener);
    }

    @Override
    public void onAppIntoForeground() {
        // Refreshes on every foreground return the node speed results that getNodeSpeeds hands
        // out.
        startSpeedTest();
    }

    /**
     * Going to the background does nothing here; a speed test already started is not stopped.
     */
    @Override
    public void onAppIntoBackground() {

    }

    @Override
    public void startAudioStatsSession() {
        ChannelStats.getInstance().startSession();
    }

    @Override
    public void reportAudioStats(boolean isMixing) {
        ChannelStats.getInstance().reportStats(isMixing);
    }

    @Override
    public List<NodeSpeedResult> getNodeSpeeds() {
        // Returns the results gathered by tests started either explicitly through startSpeedTest
        // or on foreground.
        return SpeedTester.getInstance().getResults();
    }

    @Override
    public void inviteHelpPlay(long userUid, VoidResultCallback callback) {
        CloudGameManager.getInstance().inviteHelpPlay(userUid, callback);
    }

    @Override
    public long getHelpPlayUserId() {
        return CloudGameControlManager.INSTANCE.getInviteHelpPlayUserId();
    }

    @Override
    public int getHelpPlayStatus() {
        return CloudGameControlManager.INSTANCE.getStatus();
    }

    @Override
    public void onEnter() {
        // getCallback() is dereferenced without a check, so a null callback would throw
        // NullPointerException here, and in onExit below.
        CloudGameManager.getInstance().getCallback().onEnter();
    }

    @Override
    public void onExit() {
        CloudGameManager.getInstance().getCallback().onExit();
    }

    @Override
    public void resumeGameView() {
        CloudGameManager.getInstance().resumeGameView();
    }

    @Override
    public void showHelpPlayingDialog() {
        CloudGameControlManager.INSTANCE.showHelpPlayingDialog();
    }

    @Override
    public void openChat() {
        CloudGameManager.getInstance().openChat();
    }
}
