/*
 * Data holder with two public string fields, kept by @Keep.
 */
package com.renlaro.app.modules.aliyunauth.pojo;

import android.support.annotation.Keep;

@Keep
public class FirstAuthInfo {
    public String maskCertName;
    public String maskCertNo;
}
