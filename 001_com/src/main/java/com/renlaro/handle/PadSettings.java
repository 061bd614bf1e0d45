/*
 * Stores virtual gamepad settings as static reads and writes on the app-wide preferences store
 * from AppContext, so the class holds no state of its own and values survive restarts. Keys are
 * built by joining strings: values for one game start with the game id, values for one mode end
 * with the pad mode, and the mouse mode key uses both. Layout configs are kept as JSON text
 * through fastjson and parsed back into VirtualPadConfig. Getters return fixed defaults when a key
 * is absent, so the has* methods are the way to tell a stored value from a default.
 */
package com.renlaro.handle;

import android.support.annotation.IntRange;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.handle.model.VirtualPadConfig;

/**
 * 设置
 */
public class PadSettings {

    /**
     * Appended to the game id to form the quality key, e.g. game 7 gives "7_quality_type".
     */
    public static final String QUALITY_TYPE_SUFFIX = "_quality_type";
    public static final String GLOBAL_SCOPE = "a";

    /**
     * The private constructor means the class can only be used through its static methods; no
     * instances can be created.
     */
    private PadSettings() {

    }

    /**
     * Shared by every has* method; true whenever the exact key exists in preferences, whatever
     * value is stored under it.
     */
    public static boolean hasSetting(String key) {
        return AppContext.getInstance().getPreferences().contains(key);
    }

    public static boolean hasConfig(int gameId, int mode) {
        return hasSetting(gameId + "_" + mode);
    }

    public static boolean hasPadMode(int gameId) {
        return hasSetting(gameId + "_padMode");
    }

    public static boolean hasBtnAlpha() {
        return hasSetting("btnAlpha");
    }

    public static boolean hasDeadzone(int mode) {
        return hasSetting("deadzone_" + mode);
    }

    /**
     * Reads the JSON that saveConfig wrote under "gameId_mode", e.g. game 7 and mode 1 read "7_1".
     * When no entry exists, the empty default string is what gets parsed, so callers can check
     * hasConfig first.
     */
    public static VirtualPadConfig loadConfig(int gameId, int mode) {
        String str = AppContext.getInstance().getPreferences().getString(gameId + "_" + mode, "");
        return JSON.parseObject(str, VirtualPadConfig.class);
    }

    /**
     * The key comes from the config's own gameId and padMode, so saving overwrites exactly the
     * entry that loadConfig(gameId, mode) reads for that pair.
     */
    public static void saveConfig(VirtualPadConfig config) {
        String str = JSON.toJSONString(config);
        AppContext.getInstance().getPreferences().putString(config.getGameId() + "_" + config.getPadMode(), str);
    }

    /**
     * 获取手柄模式
     */
    public static int getPadMode(int gameId) {
        // Returns 0 when no mode has been stored for the game.
        if (!hasPadMode(gameId)) return 0;
        return AppContext.getInstance().getPreferences().getInt(gameId + "_padMode", 0);
    }

    /**
     * 该游戏当前的手柄模式下隐藏了全部按键（不使用按键布局）
     */
    public static boolean isPadModeDisabled(int gameId) {
        // Hide flags are keyed by mode alone, so a game affects the result only through its stored
        // pad mode; a game whose mode is 2 reads "hideBtn_2".
        return getHideBtn(getPadMode(gameId));
    }

    public static void setPadMode(int gameId, int mode) {
        AppContext.getInstance().getPreferences().putInt(gameId + "_padMode", mode);
    }

    public static boolean getUseBtnAllVibrate() {
        return AppContext.getInstance().getPreferences().getBoolean("useBtnAllVibrate", true);
    }

    public static void setUseBtnAllVibrate(boolean vibrate) {
        AppContext.getInstance().getPreferences().putBoolean("useBtnAllVibrate", vibrate);
    }

    public static boolean getUseMixBtn() {
        return AppContext.getInstance().getPreferences().getBoolean("useMixBtn", true);
    }

    public static void setUseMixBtn(boolean mixBtn) {
        AppContext.getInstance().getPreferences().putBoolean("useMixBtn", mixBtn);
    }

    public static String getQualityType(int gameId) {
        return AppContext.getInstance().getPreferences().getString(gameId + QUALITY_TYPE_SUFFIX, null);
    }

    public static void setQualityType(int gameId, String type) {
        AppContext.getInstance().getPreferences().putString(gameId + QUALITY_TYPE_SUFFIX, type);
    }

    public static boolean getUseBtnDesc() {
        return AppContext.getInstance().getPreferences().getBoolean("useBtnDesc", true);
    }

    public static void setUseBtnDesc(boolean useDesc) {
        AppContext.getInstance().getPreferences().putBoolean("useBtnDesc", useDesc);
    }

    public static boolean getHideBtn(int mode) {
        return AppContext.getInstance().getPreferences().getBoolean("hideBtn_" + mode, false);
    }

    public static void setHideBtn(int mode, boolean hide) {
        AppContext.getInstance().getPreferences().putBoolean("hideBtn_" + mode, hide);
    }

    public static int getBtnAlpha() {
        // Defaults to 80, on the same 0–100 scale that setBtnAlpha declares.
        return AppContext.getInstance().getPreferences().getInt("btnAlpha", 80);
    }

    public static void setBtnAlpha(@IntRange(from = 0, to = 100) int alpha) {
        AppContext.getInstance().getPreferences().putInt("btnAlpha", alpha);
    }

    public static int getDeadzone(int mode) {
        // Each mode has its own deadzone, stored as an int on a 0–100 scale; it defaults to 50
        // when unset.
        return AppContext.getInstance().getPreferences().getInt("deadzone_" + mode, 50);
    }

    public static void setDeadzone(int mode, @IntRange(from = 0, to = 100) int deadzone) {
        AppContext.getInstance().getPreferences().putInt("deadzone_" + mode, deadzone);
    }

    public static boolean getBtnAutoAlpha() {
        return AppContext.getInstance().getPreferences().getBoolean("btnAutoAlpha", true);
    }

    public static void setBtnAutoAlpha(boolean auto) {
        AppContext.getInstance().getPreferences().putBoolean("btnAutoAlpha", auto);
    }

    public static void setMouseMode(int gameId, int padMode, int mouseMode) {
        // Values outside 0..3 are dropped without notice, and any earlier stored value stays in
        // place.
        if (mouseMode < 0 || mouseMode > 3) {
            return;
        }
        AppContext.getInstance().getPreferences().putInt(gameId + "_" + padMode + "_mouseMode", mouseMode);
    }

    public static boolean hasMouseMode(int gameId, int padMode) {
        return hasSetting(gameId + "_" + padMode + "_mouseMode");
    }

    public static int getMouseMode(int gameId, int padMode) {
        // Returns -1 when unset, a value setMouseMode never stores, so it marks that no choice has
        // been made yet. The key for game 7 and pad mode 1 is "7_1_mouseMode".
        return AppContext.getInstance().getPreferences().getInt(gameId + "_" + padMode + "_mouseMode", -1);
    }
}
