/*
 * Try-play status response: status, register and login-help links, and remaining time.
 */
package com.renlaro.app.cloudgame.tryplay.model;

import android.support.annotation.Keep;

@Keep
public class TryPlayPojo {

    /**
     * 试玩状态
     */
    public int status;
    public String registerUrl;
    public String loginHelpUrl;
    public long leftTime;
}
