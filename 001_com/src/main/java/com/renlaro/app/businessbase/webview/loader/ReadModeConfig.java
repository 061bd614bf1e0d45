/*
 * Holds the read-mode settings that ReadModeUrlLoader reads from ConfigManager: an on/off switch,
 * the script tag added before </body>, and an ordered list pairing url fragments with stylesheet
 * tags. The constructor fills in built-in defaults. @Keep stops code shrinking from removing or
 * renaming the class and its public fields.
 */
package com.renlaro.app.businessbase.webview.loader;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ReadModeConfig {
    /**
     * Key under which ConfigManager is asked for this config.
     */
    public static final String READMODE_CONFIG = "readmode_config";

    /**
     * When false, findCss returns null for every url, so each read-mode load falls back to a plain
     * loadUrl.
     */
    public boolean enable = true;

    /**
     * Holds a complete script tag, not a bare url, and it is inserted unchanged just before
     * </body>.
     */
    public String jsRaw = JUMP_JS;

    /**
     * Entries are checked in order and the first whose url the lowercased page url contains wins.
     * A broad fragment placed early would therefore hide narrower entries after it.
     */
    public List<Item> cssRaws = new ArrayList<>();

    /**
     * Each default is a full HTML tag because ReadModeUrlLoader splices these strings into the
     * page unchanged. Several differently named constants hold the same tag, so entries for
     * different paths on one site share one stylesheet.
     */
    private static final String JUMP_JS = "<script type=\"text/javascript\" src=\"https://cdn.readmode.example/cloudgame-hijack/src/cg_hook.js\"></script>";
    private static final String CSS_RAW_BILI = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.bilibili.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_RAW_BILI_BANGUMI = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.bilibili.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_RAW_TB = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/tieba.baidu.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GAMERSKY_WAP_GL = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/wap.gamersky.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GAMERSKY_WAP_NEWS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/wap.gamersky.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GAMERSKY_NEWS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/wap.gamersky.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GAMERSKY_GL = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/wap.gamersky.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_VGTIME = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/www.vgtime.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_3DMGAME_NEWS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.3dmgame.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_3DMGAME_GL = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.3dmgame.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_3DMGAME_BAGUA = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.3dmgame.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_3DMGAME_ORIGINAL = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/m.3dmgame.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_ALI213_NEWS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/3g.ali213.net/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_ALI213_GL = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/3g.ali213.net/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_A9VG_BBS_THREAD = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/bbs.a9vg.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GCORES_ARTICLES = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/www.gcores.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GCORES_VIDEOS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/www.gcores.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";
    private static final String CSS_GCORES_RADIOS = "<link href=\"https://cdn.readmode.example/cloudgame-hijack/src/www.gcores.com/index.css\" rel=\"stylesheet\" type=\"text/css\"/>";

    /**
     * Fragments are lowercase host-and-path pieces with no scheme, so http and https pages both
     * match. A fragment may end partway through a path segment: one ending in thread- matches any
     * segment that starts with that text.
     */
    public ReadModeConfig() {
        cssRaws.add(new Item("m.bilibili.com/video/", CSS_RAW_BILI));
        cssRaws.add(new Item("m.bilibili.com/bangumi/play/", CSS_RAW_BILI_BANGUMI));
        cssRaws.add(new Item("tieba.baidu.com/", CSS_RAW_TB));
        cssRaws.add(new Item("wap.gamersky.com/gl/", CSS_GAMERSKY_WAP_GL));
        cssRaws.add(new Item("wap.gamersky.com/news/", CSS_GAMERSKY_WAP_NEWS));
        cssRaws.add(new Item("www.gamersky.com/news/", CSS_GAMERSKY_NEWS));
        cssRaws.add(new Item("www.gamersky.com/handbook/", CSS_GAMERSKY_GL));
        cssRaws.add(new Item("www.vgtime.com/topic/", CSS_VGTIME));
        cssRaws.add(new Item("m.3dmgame.com/news/", CSS_3DMGAME_NEWS));
        cssRaws.add(new Item("m.3dmgame.com/gl/", CSS_3DMGAME_GL));
        cssRaws.add(new Item("m.3dmgame.com/bagua/", CSS_3DMGAME_BAGUA));
        cssRaws.add(new Item("m.3dmgame.com/original/", CSS_3DMGAME_ORIGINAL));
        cssRaws.add(new Item("3g.ali213.net/news/", CSS_ALI213_NEWS));
        cssRaws.add(new Item("3g.ali213.net/gl/", CSS_ALI213_GL));
        cssRaws.add(new Item("bbs.a9vg.com/thread-", CSS_A9VG_BBS_THREAD));
        cssRaws.add(new Item("www.gcores.com/articles/", CSS_GCORES_ARTICLES));
        cssRaws.add(new Item("www.gcores.com/videos/", CSS_GCORES_VIDEOS));
        cssRaws.add(new Item("www.gcores.com/radios/", CSS_GCORES_RADIOS));
    }

    @Keep
    public static class Item {
        /**
         * Matched with String.contains against the lowercased page url, so it must be lowercase to
         * match at all; an empty string would match every url.
         */
        public String url;
        /**
         * Full tag text inserted right after <head> when this entry wins.
         */
        public String css;

        /**
         * The no-argument constructor lets an Item be created empty and then filled field by
         * field.
         */
        public Item() {
        }

        public Item(String url, String css) {
            this.url = url;
            this.css = css;
        }
    }
}
