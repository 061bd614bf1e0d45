/*
 * One tip entry: text content, an avatar and a numeric type.
 */
package com.renlaro.app.cloudgame.model.pojo;

import android.support.annotation.Keep;

@Keep
public class StartGameTip {
    public String content;
    public String avatar;
    public int type;
}
