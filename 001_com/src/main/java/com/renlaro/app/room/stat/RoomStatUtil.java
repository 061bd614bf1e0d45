/*
 * Times the user's stay in a room, reports a room_exit log event with the duration, and manages a
 * floating window for a hung-up room. As an enum singleton it registers with the cloud game
 * service on first use. It reacts to game status changes by hiding or reshowing the window and
 * opening or closing the microphone. mCurrentRoomId of 0 means no stay is being timed.
 */
package com.renlaro.app.room.stat;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.HostActivity;

import com.renlaro.app.businessbase.modelapi.cloudgame.StatusChangeListener;
import com.renlaro.app.businessbase.modelapi.lineme.ILineMeView;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.RoomFloatWindow;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.room.RoomVoiceManager;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.RoomDetailFragment;
import com.renlaro.app.room.pojo.RoomDetail;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.HashMap;

public enum RoomStatUtil implements StatusChangeListener {
    INSTANCE;

    /**
     * The room being timed, 0 when none, and the uptime in milliseconds when timing began.
     */
    private long            mCurrentRoomId;
    private long            mTimeStamp;
    /**
     * Created lazily by handleRoomHangup and kept afterwards; tryCloseWindow resets it but does
     * not discard it.
     */
    private RoomFloatWindow mWindow;

    private int mGameStatus;

    /**
     * Runs once, when INSTANCE is first touched, so status callbacks begin from that moment.
     */
    RoomStatUtil() {
        ServiceLocator.getCloudGameService().addStatusListener(this);
    }

    public void enterRoom(@NonNull RoomDetail entity) {
        if (entity == null) {
            return;
        }
        if (mCurrentRoomId == 0) {
            mCurrentRoomId = entity.getRoomId();
            mTimeStamp = SystemClock.uptimeMillis();
            LogFacade.debugObject("RoomStat### enter " + mCurrentRoomId);
            tryCloseWindow(entity);
        } else {
            // Re-entering the room already being timed keeps the running timer, so the stay is not
            // split.
            if (entity.getRoomId() == mCurrentRoomId) {
                tryCloseWindow(entity);
                return;
            }
            long oldRoomId = mCurrentRoomId;
            // Uptime excludes deep sleep: entering at 10000 and switching rooms at 25000 reports
            // 15000. The event's room fields come from RoomManager's current room, not from the
            // new entity.
            long deltaTime = SystemClock.uptimeMillis() - mTimeStamp;
            LogFacade.debugObject("RoomStat### exit " + oldRoomId + " duration " + deltaTime);
            getBizLogBuilder("room_exit", RoomManager.getInstance().getCurrentRoom()).putValue("duration", deltaTime)
                .commitAsync();
            mCurrentRoomId = entity.getRoomId();
            mTimeStamp = SystemClock.uptimeMillis();
            tryCloseWindow(entity);
            LogFacade.debugObject("RoomStat### enter " + mCurrentRoomId);
        }
    }

    public void leaveRoom(@NonNull RoomDetail entity, boolean stillAlive) {
        if (entity == null) {
            return;
        }
        // Only the room being timed is closed; a leave for any other room is ignored. With
        // stillAlive true the floating window is left in place.
        if (mCurrentRoomId == entity.getRoomId()) {
            long deltaTime = SystemClock.uptimeMillis() - mTimeStamp;
            getBizLogBuilder("room_exit", entity).putValue("duration", deltaTime).commitAsync();
            LogFacade.debugObject("RoomStat### exit " + mCurrentRoomId + " duration " + deltaTime);
            mCurrentRoomId = 0;
            if (!stillAlive) {
                tryCloseWindow(entity);
            }
        }
    }

    /**
     * Commits at once; getBizLogBuilder returns the same builder to callers that add values before
     * committing. column carries RoomManager's password.
     */
    public static void addAction(String action, RoomDetail entity) {
        BizLogBuilder.map(action)
            .addMap(makeExtra(entity))
            .putValue("column", RoomManager.getInstance().getPassword())
            .commitAsync();
    }

    public static BizLogBuilder getBizLogBuilder(String action, RoomDetail entity) {
        return BizLogBuilder.map(action)
            .addMap(makeExtra(entity))
            .putValue("column", RoomManager.getInstance().getPassword());
    }

    /**
     * Room attributes attached to every room event; each boolean is reported as one of two fixed
     * code strings.
     */
    private static HashMap<String, Object> makeExtra(RoomDetail entity) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("game_id", entity.getGameId());
        extra.put("room_id", entity.getRoomId());
        extra.put("type", entity.isOfficialRoom() ? "gf" : "yh");
        extra.put("status", entity.isVideoLiveRoom() ? "zb" : "yy");
        extra.put("condition", entity.isLiveOn() ? "on" : "off");
        extra.put("k1", entity.isGameAutoPosition() ? "zyyh" : "shyh");
        return extra;
    }

    public void tryCloseWindow(RoomDetail entity) {
        // Acts only when the window shows this same room, so entering another room leaves a
        // hung-up window alone.
        if (null == mWindow || mWindow.getRoomId() != entity.getRoomId()) {
            return;
        }
        mWindow.updateRoom(RoomDetail.EMPTY);
        RoomManager.getInstance().clearHangUpRoom();
        if (mWindow.isShowing()) {
            mWindow.hide();
        }
    }

    /**
     * 房间挂起
     */
    public void handleRoomHangup(RoomDetail entity) {
        Activity activity = AppContext.getInstance().getTopActivity();
        if (null == activity) {
            return;
        }
        if (null == mWindow) {
            mWindow = new RoomFloatWindow(activity);
        }
        mWindow.updateRoom(entity);
        mWindow.show();
    }

    private void handleEnterGame(int gameId) {
        if (null != mWindow && mWindow.isShowing()) {
            mWindow.hide();
        }
    }

    private void handleExitGame(int gameId) {
        // Reshows only a window that is hidden and whose room id is not -1.
        if (null != mWindow && !mWindow.isShowing() && -1 != mWindow.getRoomId()) {
            mWindow.show();
        }
    }

    /**
     * Reads the status recorded by the last onStatusChange; before any callback it returns false,
     * since the status is then 0.
     */
    public boolean inGame() {
        return mGameStatus == 10
            || mGameStatus == 12
            || mGameStatus == 9
            || mGameStatus == 1
            || mGameStatus == 4;
    }

    @Override
    public void onStatusChange(int gameId, int status, boolean inRoom) {

        // Decides from the service's running state, not from the status argument.
        if (ServiceLocator.getCloudGameService().isRunning()) {
            handleEnterGame(gameId);
            //在游戏中，判断开麦key
            if (AppContext.getInstance().getPreferences().getBoolean("sp_room_mic_open", false)) {
                RoomVoiceManager.INSTANCE.openMic();
            }

        } else {
            handleExitGame(gameId);
            //不在游戏中，判断是否关闭麦克风
            if (Framework.getInstance().getNavigator().getCurrentActivity() instanceof HostActivity) {
                HostActivity hostActivity = (HostActivity)Framework.getInstance().getNavigator().getCurrentActivity();
                if (ServiceLocator.getLinemeService().getLineState() == ILineMeView.LineState.IDLE
                    && !(hostActivity.getCurrentFragment() instanceof RoomDetailFragment)) {
                    RoomVoiceManager.INSTANCE.closeMic(true);
                }
            }
        }
        // Stored after the handling above, so inGame reflects the newest status from this point
        // on.
        mGameStatus = status;
    }
}
