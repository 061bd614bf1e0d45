/*
 * Holds the picture quality for one game session and passes control-pad preferences on to
 * PadSettings. load picks the starting quality. setQualityType asks the player to switch, and
 * setQualityResult then commits or drops that request. Only one switch can be pending at a time,
 * and it is held in mProcessingQuality. load must run before setQualityType, because
 * setQualityType reads mCloudGameRuntime without a null check.
 */
package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.IntRange;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.CloudGameRuntime;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.model.game.GameQuality;
import com.renlaro.handle.PadSettings;

@Keep
public class GameSettings {

    /**
     * Game whose per-game pad settings are written; it is set by load and stays 0 until then.
     */
    private int mGameId;

    private CloudGameRuntime mCloudGameRuntime;

    private CloudGamePlayer mEngineProxy;

    /**
     * Quality currently in effect; it is null if the runtime returned null for both lookups in
     * load.
     */
    private GameQuality mCurrentQuality;

    /**
     * Quality already sent to the player but not yet confirmed; while it is non-null,
     * setQualityType sends no new request.
     */
    private GameQuality mProcessingQuality;

    public void setEngineProxy(CloudGamePlayer engineProxy) {
        mEngineProxy = engineProxy;
    }

    public void load(int gameId, CloudGameRuntime cloudGameRuntime) {
        mGameId = gameId;
        mCloudGameRuntime = cloudGameRuntime;
        // Prefers the type PadSettings returns for this game and falls back to the runtime's
        // default when the runtime has no quality of that type.
        String lastQualityType = PadSettings.getQualityType(gameId);
        mCurrentQuality = mCloudGameRuntime.getQualityByType(lastQualityType);
        if (mCurrentQuality == null) {
            mCurrentQuality = mCloudGameRuntime.getQuality();
        }
    }

    public String getGameQualityType() {
        return mCurrentQuality == null ? null : mCurrentQuality.type;
    }

    public GameQuality getGameQuality() {
        return mCurrentQuality;
    }

    public int getFps() {
        return mCurrentQuality == null ? 0 : mCurrentQuality.fps;
    }

    public int getBps() {
        return mCurrentQuality == null ? 0 : mCurrentQuality.bps;
    }

    public void setGameVolume(int volume) {
        if (mEngineProxy != null) {
            mEngineProxy.setVolume(volume);
        }
    }

    /**
     * A request goes out only when nothing is pending and the type differs from the current one;
     * an empty or unknown type is ignored.
     */
    public void setQualityType(String qualityType, boolean needToast) {
        if (TextUtils.isEmpty(qualityType)) {
            return;
        }

        if (null == mProcessingQuality) {
            if (mCurrentQuality == null || !TextUtils.equals(mCurrentQuality.type, qualityType)) {
                GameQuality quality = mCloudGameRuntime.getQualityByType(qualityType);
                if (null == quality) {
                    return;
                }

                if (mEngineProxy != null) {
                    // Pending is recorded only if the player accepts the request; with no player
                    // or a false result nothing is kept, so a later setQualityResult changes
                    // nothing.
                    boolean result = mEngineProxy.setQuality(quality.bps, quality.fps);
                    if (result) {
                        mProcessingQuality = quality;
                    }
                }

            }
        }
    }

    /**
     * Pending is cleared before the check, so a failure also unblocks the next request. For
     * example, with "high" pending, setQualityResult(false) leaves the current quality unchanged
     * and pending null.
     */
    public void setQualityResult(boolean success) {
        GameQuality quality = mProcessingQuality;

        mProcessingQuality = null;
        if (quality != null && success) {
            mCurrentQuality = quality;
            // On success, the type is saved for this game and broadcast as
            // "game_quality_type_changed" with the key "type".
            PadSettings.setQualityType(mGameId, quality.type);
            EventRegistry.getInstance().sendEvent(
                    "game_quality_type_changed",
                    new BundleBuilder().putString("type", quality.type).getBundle());
        }
    }

    /**
     * Takes no game id, so this setting is not tied to mGameId, unlike the hide, pad-mode and
     * sensitivity setters below.
     */
    public void setAllBtnAlpha(@IntRange(from = 0, to = 100) int value) {
        PadSettings.setBtnAlpha(value);
    }

    public void setBtnDescUseState(boolean isUse) {
        PadSettings.setUseBtnDesc(isUse);
    }

    public void setHideBtnState(boolean isHide) {
        PadSettings.setHideBtn(mGameId, isHide);
    }

    public void setPadMode(int padMode) {
        PadSettings.setPadMode(mGameId, padMode);
    }

    /**
     * Sensitivity is forwarded as the dead zone for this game.
     */
    public void setSensitivity(@IntRange(from = 0, to = 100) int sensitivity) {
        PadSettings.setDeadzone(mGameId, sensitivity);
    }
}
