/*
 * Request body naming a scene, an action, a service ticket and a nickname, each sent under its
 * annotated key.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class SceneLoginRequest extends BaseModel {
    /**
     * Scene codes (0, 1) and action codes (2, 3) are separate value sets. The field defaults are
     * SCENE_LOGIN and ACTION_LOGIN, but the constructor always overwrites them with whatever ints
     * it receives.
     */
    public static final int SCENE_LOGIN = 0;
    public static final int SCENE_REGISTER = 1;
    public static final int ACTION_LOGIN = 2;
    public static final int ACTION_BIND = 3;

    @Expose
    @SerializedName(value = "sceneType")
    public int sceneType = SCENE_LOGIN;

    @Expose
    @SerializedName(value = "action")
    public int action = ACTION_LOGIN;

    @Expose
    @SerializedName(value = "serviceTicket")
    public String serviceTicket;

    @Expose
    @SerializedName(value = "nickName")
    public String nickName;

    public SceneLoginRequest(String serviceTicket, String nickName, int sceneType, int action) {
        this.serviceTicket = serviceTicket;
        this.nickName = nickName;
        this.sceneType = sceneType;
        this.action = action;
    }
}
