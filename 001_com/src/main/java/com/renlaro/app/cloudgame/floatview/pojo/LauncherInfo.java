/*
 * Holds the list of game tools that the tool-config request hands to its success callback.
 */
package com.renlaro.app.cloudgame.floatview.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.game.GameToolInfo;

import java.util.List;

@Keep
public class LauncherInfo {

    public List<GameToolInfo> list;
}
