/*
 * Server reply model. Decrypted JSON fills requestId, a state with code and messages, and a data
 * object. The static factories build local error replies with only the state filled. Every getter
 * except getData reads through state.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import org.json.JSONObject;

public class ApiResponse extends BaseModel implements Response {
    public static final int CATEGORY_SUCCESS = 2;

    private static final int CODE_BASE = 10000;

    @Expose
    @SerializedName(value = "id")
    String requestId;
    @Expose
    @SerializedName(value = "state")
    Status state;
    @Expose
    @SerializedName(value = "data")
    JSONObject data;

    @Override
    public int getCode() {
        return this.state.code;
    }

    @Override
    public String getDesc() {
        return this.state.message;
    }

    @Override
    public boolean isSuccess() {
        // Success is decided by integer division of the code by 10000. For example, 20000 to 29999
        // give 2 and succeed, while 10000 gives 1 and -5 gives 0, so neither succeeds.
        return this.state.code / CODE_BASE == CATEGORY_SUCCESS;
    }

    @Override
    public JSONObject getData() {
        return this.data;
    }

    /**
     * Local replies carry a null requestId and data. Their negative codes never count as success.
     */
    public static ApiResponse create(int code, String message) {
        ApiResponse response = new ApiResponse();
        response.state = new Status();
        response.state.code = code;
        response.state.message = message;
        return response;
    }

    public static ApiResponse paramError() {
        return create(-99, "请求参数有误，请检查");
    }

    public static ApiResponse rsaKeyError() {
        return create(-21, "RSA副公钥出错且更新失败");
    }

    // ------------内部类定义-------------
    public static class Status extends BaseModel {
        @Expose
        @SerializedName(value = "code")
        int code;
        @Expose
        @SerializedName(value = "subCode")
        String subCode;
        @Expose
        @SerializedName(value = "desc")
        String desc;
        /**
         * Defaults to "". getDesc returns this "msg" value, not the "desc" field.
         */
        @Expose
        @SerializedName(value = "msg")
        String message = "";
    }
}
