/*
 * Holds one game's controller configuration as fetched from the server: one VirtualPadConfig per
 * pad mode, plus version and recommend/support flags. Callers choose an entry by
 * BtnParams.PadMode, and each lookup scans keyConfigs and returns the first match. The game id and
 * name are hidden from JSON, so after parsing they are filled by setGameId, which copies the id
 * into every entry, and by setGameName. getNetGamePadConfig requests the config, reads the
 * "gamePadConfig" and "gameInfo" objects from the response and passes the result or a failure to
 * the caller's callback. getTestData builds the same shape locally with default handle and mouse
 * layouts.
 */
package com.renlaro.handle.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.HttpClient;

import java.io.Serializable;

@Keep
public class GamePadConfig implements Serializable {

    /**
     * 配置所使用的版本
     */
    private int version = 1;

    /**
     * Plain integer flags with no checks; getTestData sets supportConfig to -1 and recommendConfig
     * to 0.
     */
    private int recommendConfig = 0;
    private int supportConfig = 0;


    /**
     * A public array read and written by fastjson as is; it may be null, which every lookup below
     * checks for.
     */
    @JSONField(deserialize = true, serialize = true)
    public VirtualPadConfig[] keyConfigs;

    private int gameId;
    private String gameName;

    @JSONField(deserialize = false, serialize = false)
    public int getGameId() {
        return gameId;
    }

    @JSONField(deserialize = false, serialize = false)
    public String getGameName() {
        return gameName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRecommendConfig(int recommendConfig) {
        this.recommendConfig = recommendConfig;
    }

    public void setSupportConfig(int supportConfig) {
        this.supportConfig = supportConfig;
    }

    public int getRecommendConfig() {
        return recommendConfig;
    }

    public int getSupportConfig() {
        return supportConfig;
    }

    /**
     * Gives null for any mode other than HANDLE or MOUSE, and also when no entry has the requested
     * mode.
     */
    public VirtualPadConfig getConfigDetail(int padMode) {
        if (padMode == BtnParams.PadMode.HANDLE) {
            return getHandleKeyConfig();
        } else if (padMode == BtnParams.PadMode.MOUSE) {
            return getMouseKeyConfig();
        }
        return null;
    }

    /**
     * 从服务器获取到数据后，需要进行设置一下 gameId
     *
     * @param gameId 游戏id
     */
    @JSONField(deserialize = false, serialize = false)
    public void setGameId(int gameId) {
        this.gameId = gameId;
        // Copies the id into each entry present now; entries added later do not get it, so call
        // this after keyConfigs is filled.
        if (this.keyConfigs != null) {
            for (VirtualPadConfig ele : this.keyConfigs) {
                ele.setGameId(gameId);
            }
        }
    }

    @JSONField(deserialize = false, serialize = false)
    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    @JSONField(deserialize = false, serialize = false)
    public VirtualPadConfig getMouseKeyConfig() {
        if (keyConfigs == null) {
            return null;
        }
        // Linear scan; if two entries share a mode, the first one wins.
        for (VirtualPadConfig ele : keyConfigs) {
            if (ele.getPadMode() == BtnParams.PadMode.MOUSE) {
                return ele;
            }
        }
        return null;
    }

    @JSONField(deserialize = false, serialize = false)
    public VirtualPadConfig getHandleKeyConfig() {
        if (keyConfigs == null) {
            return null;
        }
        for (VirtualPadConfig ele : keyConfigs) {
            if (ele.getPadMode() == BtnParams.PadMode.HANDLE) {
                return ele;
            }
        }
        return null;
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean hasMouseKeyConfig() {
        if (keyConfigs == null) {
            return false;
        }
        for (VirtualPadConfig ele : keyConfigs) {
            if (ele.getPadMode() == BtnParams.PadMode.MOUSE) {
                return true;
            }
        }
        return false;
    }

    @JSONField(deserialize = false, serialize = false)
    public boolean hasHandleKeyConfig() {
        if (keyConfigs == null) {
            return false;
        }
        for (VirtualPadConfig ele : keyConfigs) {
            if (ele.getPadMode() == BtnParams.PadMode.HANDLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a config without the network: index 0 holds the handle layout, and index 1 holds the
     * mouse layout with mouse mode 1.
     */
    public static GamePadConfig getTestData(int gameId, String gameName) {
        GamePadConfig result = new GamePadConfig();
        result.setSupportConfig(-1);
        result.setRecommendConfig(0);
        // Sets the fields directly instead of calling setGameId, so each entry gets its id
        // explicitly below.
        result.gameId = gameId;
        result.gameName = gameName;
        result.keyConfigs = new VirtualPadConfig[2];
        result.keyConfigs[0] = new VirtualPadConfig();
        result.keyConfigs[0].setGameId(gameId);
        result.keyConfigs[0].setPadMode(BtnParams.PadMode.HANDLE);
        result.keyConfigs[0].setBtnParamsList(VirtualPadConfig.defaultHandleConfig());

        result.keyConfigs[1] = new VirtualPadConfig();
        result.keyConfigs[1].setGameId(gameId);
        result.keyConfigs[1].setMouseMode(1);
        result.keyConfigs[1].setPadMode(BtnParams.PadMode.MOUSE);
        result.keyConfigs[1].setBtnParamsList(VirtualPadConfig.defaultMouseKeyConfig());
        return result;
    }

    /**
     * Sends the game id and the current account's service ticket, and the outcome reaches the
     * caller only through stringCallback.
     */
    public static void getNetGamePadConfig(int gameId, DataResultCallback<GamePadConfig> stringCallback) {
        HttpClient.create()
            .host(ChannelHost.CORE)
            .path("/client/1/resource.getGamePadConfig")
            .param("gameId", gameId)
            .stringParam("serviceTicket", ServiceLocator.getAccountService().getServiceTicket())
            .execute(new DataResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // This placeholder is always replaced on the next successful step, so no empty
                    // config is ever delivered.
                    GamePadConfig result = new GamePadConfig();
                    try {
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Throws a NullPointerException inside the try when the response has no
                        // "gamePadConfig", and the exception is reported as a failure.
                        GamePadConfig gamePadConfig = jsonObject.getObject("gamePadConfig", GamePadConfig.class);
                        result = gamePadConfig;
                        // When gameInfo is missing, this throws after result has already been
                        // replaced, and the exception is reported as a failure.
                        result.setGameId(jsonObject.getJSONObject("gameInfo").getIntValue("gameId"));
                        result.setGameName(jsonObject.getJSONObject("gameInfo").getString("gameName"));
                    } catch (Exception ex) {
                        // Parse errors are reported with an empty code, which keeps them apart
                        // from server failure codes forwarded unchanged below.
                        stringCallback.onFailure("", ex.getMessage());
                        return;
                    }
                    // Called only when the config, game id and game name were all read.
                    stringCallback.onSuccess(result);
                }

                @Override
                public void onFailure(String code, String msg) {
                    stringCallback.onFailure(code, msg);
                }
            });
    }

}
