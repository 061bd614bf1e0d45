/*
 * Plain data holder for one game category entry; mock returns a one-element list whose name and
 * value are empty and whose type is 0.
 */
package com.renlaro.gamelibrary.main.pojo;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameType {

    public String name;

    public int type;

    public String value;

    public int id;

    public String statLog;

    public GameType() {
    }

    public GameType(String name, int type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public static List<GameType> mock() {
        List<GameType> result = new ArrayList<>();
        result.add(new GameType("", 0, ""));
        return result;
    }
}
