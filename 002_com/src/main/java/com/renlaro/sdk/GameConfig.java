package com.renlaro.sdk;

/**
 * Stream settings for one session: video size, bit rate, frame rate, start timeout and game id.
 * Unset numbers stay 0 and the codec is always H.265.
 */
public class GameConfig {
    private final int width;
    private final int height;
    private final int bitrate;
    private final int fps;
    private final int timeout;
    private final String gameId;

    private GameConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        fps = builder.fps;
        timeout = builder.timeout;
        gameId = builder.gameId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public String getCodec() {
        return "h265";
    }

    @Override
    public String toString() {
        return "GameConfig(" + width + "x" + height + ", bitrate=" + bitrate + ", fps=" + fps
                + ", timeout=" + timeout + ", gameId=" + gameId + ")";
    }

    public static final class Builder {
        private int width;
        private int height;
        private int bitrate;
        private int fps;
        private int timeout;
        private String gameId;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBitRate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public GameConfig build() {
            return new GameConfig(this);
        }
    }
}
