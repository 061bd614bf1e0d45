/*
 * Config bean with one enable flag; @Keep stops shrinking tools from renaming it.
 */
package com.renlaro.app.libraries.base.config;

import android.support.annotation.Keep;

@Keep
public class ConfigBoolean {
    public boolean enable;
}
