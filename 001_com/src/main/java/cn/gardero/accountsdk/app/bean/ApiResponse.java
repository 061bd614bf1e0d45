/*
 * Holds a server reply as an integer code and a message, which the annotations map to the keys
 * code and msg.
 */
package cn.gardero.accountsdk.app.bean;

import cn.gardero.accountsdk.app.common.AccountCodes;
import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import com.renlaro.app.libraries.channel.BaseModel;

public class ApiResponse extends BaseModel implements AccountCodes.StatusCodes {

    @Expose
    @SerializedName(value = "code")
    public int code;

    @Expose
    @SerializedName(value = "msg")
    public String message;

    public ApiResponse() {
        // 99 is StatusCodes.STATUS_99, so a reply whose fields are never filled reads as that
        // status with an empty, non-null message.
        code = 99;
        message = "";
    }

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
