package com.ut.mini.core.sign;

/**
 * Stand-in for the UT SDK's signing by app key (not served): keeps the key only.
 */
public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    private final String appKey;

    public UTSecuritySDKRequestAuthentication(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppkey() {
        return appKey;
    }
}
