/*
 * Request body model. Each instance gets an id from the current time in milliseconds, the shared
 * client info refreshed at construction, and the caller's JSON data, serialized under id, client
 * and data.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import org.json.JSONObject;

public class JsonPayload extends BaseModel {
    public static final String ID_FIELD = "id";

    @Expose
    @SerializedName(ID_FIELD)
    String id = String.valueOf(System.currentTimeMillis());
    @Expose
    @SerializedName("client")
    AccountClientInfo client = AccountClientInfo.getInstance().refresh();
    @Expose
    @SerializedName("data")
    JSONObject data;

    public JsonPayload(JSONObject data) {
        this.data = data;
    }


}
