/*
 * Holds the server's account list, read from the JSON key "list" into AccountInfo entries.
 * convertLoginMethods rewrites each entry's loginMethod in place, from the server's value to the
 * client's value, through LoginType.transferLoginMethodForClient. It should run once after
 * deserialization and before anything reads loginMethod. A second run would pass already converted
 * values through the mapping again.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;
import cn.gardero.accountsdk.core.model.LoginType;

import java.util.Collection;
import java.util.List;

public class AccountListResponse implements LoginConstants {
    @Expose
    @SerializedName(value = "list")
    private List<AccountInfo> accounts;

    public List<AccountInfo> getAccounts() {
        return accounts;
    }

    /**
     * 将服务端下发的登录类型转换为客户端内部使用的登录类型
     */
    public void convertLoginMethods() {
        // The loop runs only when the utility reports the list as non-empty.
        if (!cn.gardero.accountsdk.base.util.CollectionUtils.isCollectionEmpty(accounts)) {
            for (AccountInfo account : accounts) {
                account.loginMethod = LoginType.transferLoginMethodForClient(account.loginMethod);
            }
        }
    }

    /**
     * One account entry; each field is filled from the JSON key named in its SerializedName
     * annotation.
     */
    public static class AccountInfo {
        @Expose
        @SerializedName(value = "uid")
        public long uid;

        @Expose
        @SerializedName(value = "loginName")
        public String loginName;

        @Expose
        @SerializedName(value = "loginMethod")
        public String loginMethod;

        @Expose
        @SerializedName(value = "showName")
        public String showName;

        @Expose
        @SerializedName(value = "avatarUrl")
        public String avatarUrl;

        @Expose
        @SerializedName(value = "pkgName")
        public String pkgName;

        @Expose
        @SerializedName(value = "appName")
        public String appName;

        @Expose
        @SerializedName(value = "lastTime")
        public long lastTime;
    }
}
