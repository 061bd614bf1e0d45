/*
 * Holds a user's black-list status code, 0 unless set, kept by @Keep.
 */
package com.renlaro.app.businessbase.modelapi.user.pojo;

import android.support.annotation.Keep;

/**
 * 用户的拉黑状态
 */
@Keep
public class BlackCheckResult {
    public int status = 0;

}
