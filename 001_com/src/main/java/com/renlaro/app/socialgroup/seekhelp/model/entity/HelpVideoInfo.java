/*
 * Plain field holder for one help video: its ids, the helping user, text and two URL strings;
 * @Keep stops shrinking tools from removing it.
 */
package com.renlaro.app.socialgroup.seekhelp.model.entity;

import android.support.annotation.Keep;

@Keep public class HelpVideoInfo {

    public long id;
    public UserInfo helpUser;
    public String videoUrl;
    public String content;
    public long helpId;
    public int gameId;
    public String videoPostUrl;

}
