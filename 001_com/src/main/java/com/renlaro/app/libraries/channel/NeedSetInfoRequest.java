/*
 * Request body for AccountApi.getNeedSetInfo, carrying a scene and the session token in
 * serviceTicket.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class NeedSetInfoRequest extends BaseModel {

    /**
     * Scene values for AccountApi.getNeedSetInfo's method argument.
     */
    public static final String SCENE_UGC = "ugc";
    public static final String SCENE_REG = "reg";

    @Expose
    @SerializedName("scene")
    public String scene;

    @Expose
    @SerializedName("serviceTicket")
    public String serviceTicket;

    public NeedSetInfoRequest(String scene, String serviceTicket) {
        this.scene = scene;
        this.serviceTicket = serviceTicket;
    }
}
