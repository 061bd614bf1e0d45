/*
 * Describes one stream quality preset with a type key, display name, bps, fps and a resX by resY
 * size, along with a fixed preset list and a default.
 */
package com.renlaro.app.model.game;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GameQuality {

    /**
     * The list is filled once at class load and goes from the highest bps to the lowest (4000,
     * 3000, 2000, 200), and every entry is 1280 by 720.
     */
    public static final List<GameQuality> TEST_LIST = new ArrayList<>();

    static {
        TEST_LIST.add(new GameQuality("4k", "4K", 4000, 60, 1280, 720));
        TEST_LIST.add(new GameQuality("fhd", "超清", 3000, 40, 1280, 720));
        TEST_LIST.add(new GameQuality("hd", "高清", 2000, 30, 1280, 720));
        TEST_LIST.add(new GameQuality("ld", "流畅", 200, 20, 1280, 720));
    }

    /**
     * It shares type "hd" and 2000 bps with the third list entry but uses fps 60 instead of 30;
     * equals is not overridden, so it never equals that entry.
     */
    public static final GameQuality DEFAULT_QUALITY = new GameQuality("hd", "高清", 2000, 60, 1280, 720);

    public String type;
    public String name;
    public int bps;
    public int fps;
    public int resX;
    public int resY;

    public GameQuality(String type, String name, int bps, int fps, int resX, int resY) {
        this.type = type;
        this.name = name;
        this.bps = bps;
        this.fps = fps;
        this.resX = resX;
        this.resY = resY;
    }

    public GameQuality() {
    }

    @Override
    public String toString() {
        return "GameQuality{" +
            "type='" + type + '\'' +
            ", name=" + name +
            ", bps=" + bps +
            ", fps=" + fps +
            ", resX=" + resX +
            ", resY=" + resY +
            '}';
    }
}
