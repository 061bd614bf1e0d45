package com.ut.mini.core.sign;

/**
 * Stand-in for the UT SDK's request signing (not served).
 */
public interface IUTRequestAuthentication {
    String getAppkey();
}
