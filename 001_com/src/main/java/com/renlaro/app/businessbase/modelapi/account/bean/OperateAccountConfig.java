/*
 * Config bean paired with the key smurf_enable, whose showEntrance flag defaults to false.
 */
package com.renlaro.app.businessbase.modelapi.account.bean;

import android.support.annotation.Keep;

@Keep
public class OperateAccountConfig {
    public static final String KEY = "smurf_enable";

    public boolean showEntrance = false;

}
