/*
 * Data holder with two string fields and two boolean flags, kept by @Keep.
 */
package com.renlaro.app.modules.aliyunauth.pojo;

import android.support.annotation.Keep;

@Keep
public class AuthInfo {
    public String maskCertName;
    public String maskCertNo;
    public boolean isRealperson;
    public boolean isAdult;
}
