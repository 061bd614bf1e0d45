/*
 * Carries the fields that describe a video for reporting. They are set through the nested Builder,
 * and toMap flattens them into string key/value pairs.
 */
package com.renlaro.app.index.video;

import com.renlaro.app.index.model.entity.LiveCardItem;

import java.util.HashMap;

public class VideoReportParams {

    public int gameId;
    public String pageName;
    public String column;
    public String source;
    public LiveCardItem liveCard;
    public String extra;

    /**
     * Page name, column and game id are always written, and null names are stored as null values.
     * An unset game id becomes "0". The k3 key is written only when a live card is set. source and
     * extra are not put in the map.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> kv = new HashMap<>();
        kv.put("ac_page", pageName);
        kv.put("ac_column", column);
        kv.put("game_id", String.valueOf(gameId));
        if (liveCard != null) {
            kv.put("k3", String.valueOf(liveCard.liveId));
        }
        return kv;
    }

    /**
     * Each setter returns the same builder, so calls can be chained before build.
     */
    public static final class Builder {
        private int gameId;
        private String pageName;
        private String column;
        private String source;
        private long time;
        private LiveCardItem liveCard;
        private String extra;

        public Builder() {
        }

        public Builder setGameId(int val) {
            gameId = val;
            return this;
        }

        public Builder setPageName(String val) {
            pageName = val;
            return this;
        }

        public Builder setColumn(String val) {
            column = val;
            return this;
        }

        public Builder setSource(String val) {
            source = val;
            return this;
        }

        public Builder setTime(long val) {
            time = val;
            return this;
        }

        public Builder setLiveCard(LiveCardItem val) {
            liveCard = val;
            return this;
        }

        public Builder setExtra(String val) {
            extra = val;
            return this;
        }

        public VideoReportParams build() {
            return new VideoReportParams(this);
        }
    }

    /**
     * The constructor is private, so instances come only from Builder.build. Each build copies the
     * builder's current values into a new object, and the liveCard reference is shared rather than
     * copied.
     */
    private VideoReportParams(Builder builder) {
        gameId = builder.gameId;
        pageName = builder.pageName;
        column = builder.column;
        source = builder.source;
        liveCard = builder.liveCard;
        extra = builder.extra;
    }
}
