/*
 * Tracks voice channel sessions as a two-state machine and logs their usage. A join callback posts
 * an action that moves the idle state to the using state. On entry, the using state draws a fresh
 * session id, starts the clock, logs a start record and schedules a repeating five-minute tick.
 * Each tick logs the time since the previous record. A leave callback logs the last stretch plus
 * the engine's leave statistics, cancels the tick and returns to idle. Join must come before
 * leave, since leave is only handled in the using state.
 */
package com.renlaro.app.libraries.voicechat.stat;

import android.os.SystemClock;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ActivityTracker;
import com.renlaro.app.libraries.channel.State;
import com.renlaro.app.libraries.channel.StateMachine;
import com.renlaro.app.stat.BizLogBuilder;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.UUID;

public class AgoraUsageStat extends StateMachine implements Action {

    /**
     * 300,000 ms between periodic usage records.
     */
    private static final long ALERT_TICKET_INTERVAL = 5 * 60 * 1000L;

    /**
     * Set on join and never cleared, so it still holds the last channel after leaving; every log
     * method reads it and relies on it being set before the using state is entered.
     */
    private JoinChannelParams mJoinChannelParams;

    /**
     * Regenerated per session, so all records of one join-to-leave span share the same k1 value.
     */
    private String mUuid;

    /**
     * Uptime of the previous record; each usage record logs the gap since it and then moves it
     * forward.
     */
    private long mLastStatTime;

    private State mIdleState = new State() {

        @Override
        public boolean doAction(int action, Object params) {
            switch (action) {
                case JOIN_CHANNEL_SUCCESS: {
                    JoinChannelParams args = (JoinChannelParams) params;
                    // Must be stored before transferTo, because the using state's onEnter reads
                    // these params in statStart.
                    mJoinChannelParams = args;
                    transferTo(mUsingState);
                    return true;
                }
            }

            // Any other action, including a leave while idle, goes to the base State handling.
            return super.doAction(action, params);
        }

        @Override
        public String name() {
            return "\u7a7a\u95f2\u4e2d";
        }
    };

    private State mUsingState = new State() {
        @Override
        public boolean doAction(int action, Object params) {
            switch (action) {
                case ALERT_TICKET: {
                    statUsage();
                    // Drops any pending tick before scheduling the next one, so the cycle keeps
                    // repeating every interval while in the channel.
                    removeAction(ALERT_TICKET);
                    postAction(ALERT_TICKET, null, ALERT_TICKET_INTERVAL);
                    return true;
                }
                case LEVEA_CHANNEL: {
                    // Logs the final stretch since the last record together with the engine's
                    // session totals.
                    statUsage((IRtcEngineEventHandler.RtcStats) params);
                    // Cancels the pending tick so no periodic record fires after leaving.
                    removeAction(ALERT_TICKET);
                    transferTo(mIdleState);
                    return true;
                }
            }

            return super.doAction(action, params);
        }

        @Override
        public void onEnter() {
            super.onEnter();

            mUuid = UUID.randomUUID()
                .toString();
            // uptimeMillis stops during deep sleep, so logged durations count only awake time.
            mLastStatTime = SystemClock.uptimeMillis();
            statStart();
            // First tick; later ones are rescheduled by the tick handler itself.
            postAction(ALERT_TICKET, null, ALERT_TICKET_INTERVAL);
        }

        @Override
        public String name() {
            return "\u4f7f\u7528\u4e2d";
        }
    };

    public AgoraUsageStat() {
        super("Agora-Usage");

        setInitState(mIdleState);
    }

    public boolean isInChannel() {
        // True only between a handled join and the following leave.
        return mCurState == mUsingState;
    }

    public String channelName() {
        // Empty string before the first join; after a leave it keeps returning the last channel.
        return mJoinChannelParams != null ? mJoinChannelParams.channel : "";
    }

    private void statStart() {
        String channel = mJoinChannelParams.channel;
        int uid = mJoinChannelParams.uid;
        int elapsed = mJoinChannelParams.elapsed;

        BizLogBuilder.createTech("agora_usage_start")
            .putValue("k1", mUuid)
            .putValue("k2", channel)
            .putValue("k3", uid)
            .putValue("k4", elapsed)
            .commitAsync();
    }

    private void statUsage() {
        // Null marks a periodic record: k4 becomes true and the leave record is skipped.
        statUsage(null);
    }

    private void statUsage(IRtcEngineEventHandler.RtcStats params) {
        long time = SystemClock.uptimeMillis();
        // Example: join at uptime 10,000 ms and a tick at 310,000 gives duration 300,000; a leave
        // at 400,000 then logs 90,000.
        long period = time - mLastStatTime;
        mLastStatTime = time;

        String channel = mJoinChannelParams.channel;
        int uid = mJoinChannelParams.uid;
        int elapsed = mJoinChannelParams.elapsed;

        BizLogBuilder.createTech("agora_usage_time")
            .putValue("k1", mUuid)
            .putValue("duration", period)
            .putValue("k2", channel)
            .putValue("k3", uid)
            .putValue("k4", params == null)
            .putValue("k5", ActivityTracker.isAppForeground(AppContext.getInstance().getContext()))
            .commitAsync();

        // Only a leave carries engine stats, so only then is the extra record written.
        if (params != null) {
            BizLogBuilder.createTech("agora_usage_leave")
                .putValue("k1", mUuid)
                .putValue("duration", params.totalDuration)
                .putValue("k2", channel)
                .putValue("k3", uid)
                .putValue("k4", params.cpuAppUsage)
                .putValue("k5", params.cpuTotalUsage)
                .commitAsync();
        }
    }

    public void onJoinSuccess(String channel, int uid, int elapsed) {
        // Only posts the action; a join arriving while already in the using state is passed to the
        // base State handling.
        postAction(JOIN_CHANNEL_SUCCESS, new JoinChannelParams(channel, uid, elapsed));
    }

    public void onLeaveSuccess(IRtcEngineEventHandler.RtcStats params) {
        postAction(LEVEA_CHANNEL, params);
    }

}
