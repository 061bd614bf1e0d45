/*
 * Groups GameDetail cards under one mix with its id, name, icon and total; mock builds five
 * unnamed groups of four sample cards each.
 */
package com.renlaro.gamelibrary.main.pojo;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameTypeDetail {

    public int mixId;

    public String mixName;

    public String mixIconUrl;

    public int total;

    public List<GameDetail> mixList;

    public boolean hasList() {
        // True only for a non-null list with at least one card, so null and empty groups are
        // treated alike.
        return mixList != null && mixList.size() > 0;
    }

    public GameTypeDetail() {
    }

    public GameTypeDetail(String mixName, List<GameDetail> mixList) {
        this.mixName = mixName;
        this.mixList = mixList;
    }

    public static List<GameTypeDetail> mock() {
        List<GameTypeDetail> result = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            result.add(new GameTypeDetail("", GameDetail.mock()));
        }
        return result;
    }
}
