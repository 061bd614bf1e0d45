/*
 * Request body for signing in with a third-party token. The token, the provider name and the
 * caller's from value sit at top level, and openId is nested inside an "ex" object, for example
 * {"ex":{"openId":"..."}}.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class ThirdPartyLoginRequest extends BaseModel {
    @Expose
    @SerializedName(value = "thirdPartyToken")
    private String thirdPartyToken;

    @Expose
    @SerializedName(value = "thirdPartyName")
    private String thirdPartyName;

    @Expose
    @SerializedName(value = "from")
    private String from;

    @Expose
    @SerializedName(value = "ex")
    private OpenIdExtra ex;

    public ThirdPartyLoginRequest(String token, String name, String openId, String from) {
        this.thirdPartyToken = token;
        this.thirdPartyName = name;
        this.from = from;
        // ex is created on every construction, so it is never null even when openId is.
        this.ex = new OpenIdExtra();
        ex.openId = openId;
    }

    private static class OpenIdExtra {
        @Expose
        @SerializedName(value = "openId")
        private String openId;
    }
}
