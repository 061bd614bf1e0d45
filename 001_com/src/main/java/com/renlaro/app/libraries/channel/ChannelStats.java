/*
 * Process-wide counters for the game audio chain, reported as two technical log events. Audio code
 * calls the on* methods, and each one raises exactly one counter. startSession zeroes the counters
 * and marks the start time. reportStats writes a snapshot and then zeroes the counters again. The
 * counter a method raises is set by its body, not its name; for example, onPcmSent raises
 * gameSentCount, so check the body before you map a log position to an event.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;

import com.renlaro.app.stat.BizLogBuilder;

public class ChannelStats {

    private volatile long pcmMixedCount;
    private volatile int micReadyCount;
    private volatile int micNotRunningCount;
    private volatile int micInvalidCount;
    private volatile int micCacheFullCount;
    private volatile int mergeStartCount;
    private volatile int mergeNotEnoughCount;
    private volatile int mixedCount;
    private volatile long sendCount;
    private volatile int pcmSentCount;
    private volatile int lightSendCount;
    private volatile int mixInputCount;
    private volatile int lightMergeCount;
    private volatile int gameSentCount;
    private volatile int micWriteCount;
    private volatile int sendSkipCount;
    private volatile int friendWriteCount;
    private volatile int gameDropCount;
    private volatile long latencySampleCount;

    /**
     * Lazy singleton via a holder class: JVM class initialization creates the single instance on
     * the first call.
     */
    public static ChannelStats getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ChannelStats instance = new ChannelStats();
    }

    /**
     * Only startSession sets this, and reportStats does not reset it, so each report's duration
     * runs from the session start rather than from the previous report.
     */
    private long startTime;

    private ChannelStats() {
    }

    public void startSession() {
        resetCounters();
        startTime = SystemClock.uptimeMillis();
    }

    private void resetCounters() {
        pcmMixedCount = 0;
        mixedCount = 0;
        sendCount = 0;
        latencySampleCount = 0;
        pcmSentCount = 0;
        lightSendCount = 0;
        mixInputCount = 0;
        gameSentCount = 0;
        lightMergeCount = 0;
        micWriteCount = 0;
        friendWriteCount = 0;
        sendSkipCount = 0;
        gameDropCount = 0;
        micReadyCount = 0;
        micInvalidCount = 0;
        micNotRunningCount = 0;
        micCacheFullCount = 0;
        mergeStartCount = 0;
        mergeNotEnoughCount = 0;
    }

    public void reportStats(boolean isMixing) {
        long duration = SystemClock.uptimeMillis() - startTime;
        // Fifteen values, comma-joined in a fixed order from pcmMixedCount through
        // latencySampleCount. Consumers read them by position, so inserting a field shifts every
        // later value.
        String info = pcmMixedCount + "," + micReadyCount + "," + micNotRunningCount + "," + micInvalidCount + "," + micCacheFullCount + "," + mergeStartCount + "," + mergeNotEnoughCount + "," + mixedCount + "," + sendCount + "," + gameSentCount + "," + micWriteCount + "," + sendSkipCount + "," + friendWriteCount + "," + gameDropCount + ","
                + latencySampleCount;
        BizLogBuilder.createTech("game_audio_chain").putValue("k1", info)
                .putValue("k2", duration).putValue("k3", isMixing).commitAsync();
        // The second event holds six values; sendCount and gameSentCount appear in both events.
        info = sendCount + "," + pcmSentCount + "," + lightSendCount + "," + mixInputCount + "," + lightMergeCount + "," + gameSentCount;
        BizLogBuilder.createTech("game_audio_light_chain").putValue("k1", info)
                .putValue("k2", duration).putValue("k3", isMixing).commitAsync();
        // The counters restart at zero after each report, so each report covers only the interval
        // since the previous report or startSession.
        resetCounters();
    }

    public void onMergeNotEnough() {
        mergeNotEnoughCount++;
    }

    /**
     * Counts every captured mic buffer into pcmMixedCount, the first value of the first event; the
     * running argument does not change the count.
     */
    public void onMicData(boolean running) {
        pcmMixedCount++;
    }

    public void onSent() {
        sendCount++;
    }

    public void onLatencySample() {
        latencySampleCount++;
    }

    /**
     * Raises mixedCount, the eighth value of the first event.
     */
    public void onPcmMixed() {
        mixedCount++;
    }

    /**
     * Raises gameSentCount, the tenth value of the first event and the sixth of the second.
     */
    public void onPcmSent() {
        gameSentCount++;
    }

    public void onSendSkip() {
        sendSkipCount++;
    }

    public void onGameDrop() {
        gameDropCount++;
    }

    public void onMicReady() {
        micReadyCount++;
    }

    public void onMicInvalid() {
        micInvalidCount++;
    }

    public void onMicNotRunning() {
        micNotRunningCount++;
    }

    public void onMicCacheFull() {
        micCacheFullCount++;
    }

    public void onMergeStart() {
        mergeStartCount++;
    }

    /**
     * Raises pcmSentCount, the second value of the second event.
     */
    public void onPcmOut() {
        pcmSentCount++;
    }

    public void onMixInput() {
        mixInputCount++;
    }

    public void onLightSend() {
        lightSendCount++;
    }

    public void onLightMerge() {
        lightMergeCount++;
    }

    /**
     * Only the count rises; the tag is not recorded.
     */
    public void onMicWrite(String tag) {
        micWriteCount++;
    }

    public void onFriendWrite(String tag) {
        friendWriteCount++;
    }
}
