/*
 * Holds the settings for one live push session: context, bitrates in kbps, frame rate, resolution
 * preset, frame size, push URL and a callback for push events. Values are set through the nested
 * Builder's chained with-methods, and build() copies each of them into a new instance. The outer
 * class offers only getters, so a built config cannot be changed through its own methods. Any
 * setting left unset keeps the Builder default: 720P at 30 fps, 1280x720, and minimum, target and
 * initial bitrates of 2500, 3000 and 3000.
 */
package com.renlaro.app.libraries.live.datainput;

import android.content.Context;

import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;

public class LivePushConfig {

    public Context getContext() {
        return mContext;
    }

    public int getMinVideoBitrate() {
        return mMinVideoBitrate;
    }

    public int getTargetVideoBitrate() {
        return mTargetVideoBitrate;
    }

    public int getInitVideoBitrate() {
        return mInitVideoBitrate;
    }

    public AlivcFpsEnum getFps() {
        return mFps;
    }

    public AlivcResolutionEnum getResolution() {
        return mResolution;
    }

    public String getPushUrl() {
        return mPushUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ILivePushCallback getLivePushCallback() {
        return mLivePushCallback;
    }

    private Context mContext;
    private int mMinVideoBitrate = 2500; // kbps 如果需要启用自适应码率，此处填写最小码率
    /**
     * The 4000 default only reaches instances made with the implicit public constructor, because
     * build() always overwrites it with the Builder value, which is 3000 unless changed.
     */
    private int mTargetVideoBitrate = 4000; // kbps 目标视频码率
    private int mInitVideoBitrate = 3000; // kbps 启动时视频上行码率
    private AlivcFpsEnum mFps = AlivcFpsEnum.FPS_30; // 默认帧率
    private AlivcResolutionEnum mResolution = AlivcResolutionEnum.RESOLUTION_720P;
    private String mPushUrl;
    /**
     * Pixel width and height are stored apart from mResolution, and nothing here keeps the two
     * consistent.
     */
    private int width = 1280;
    private int height = 720;

    private ILivePushCallback mLivePushCallback;

    public static final class Builder {

        private Context mContext;
        private int mMinVideoBitrate = 2500; // kbps
        /**
         * This Builder default differs from the outer field's 4000, so a built config gets 3000
         * kbps unless withTargetVideoBitrate is called.
         */
        private int mTargetVideoBitrate = 3000; // kbps
        private int mInitVideoBitrate = 3000; // kbps
        private AlivcFpsEnum mFps = AlivcFpsEnum.FPS_30; // 默认帧率
        private AlivcResolutionEnum mResolution = AlivcResolutionEnum.RESOLUTION_720P;
        private String mPushUrl;
        private int width = 1280;
        private int height = 720;

        private ILivePushCallback mLivePushCallback;

        public Builder() {
        }

        public Builder withContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Sets both dimensions in one call, with no check for zero, negative values or a match
         * with the resolution preset.
         */
        public Builder withSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder withMinVideoBitrate(int minVideoBitrate) {
            mMinVideoBitrate = minVideoBitrate;
            return this;
        }

        public Builder withTargetVideoBitrate(int targetVideoBitrate) {
            mTargetVideoBitrate = targetVideoBitrate;
            return this;
        }

        public Builder withInitVideoBitrate(int initVideoBitrate) {
            mInitVideoBitrate = initVideoBitrate;
            return this;
        }

        public Builder withFps(AlivcFpsEnum fps) {
            mFps = fps;
            return this;
        }

        public Builder withResolution(AlivcResolutionEnum resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder withPushUrl(String pushUrl) {
            mPushUrl = pushUrl;
            return this;
        }

        /**
         * Each call creates a fresh config, so one Builder can produce several configs, and later
         * with-calls do not change configs already built. Context, URL and callback are copied as
         * references and stay null if their with-method was never called.
         */
        public LivePushConfig build() {
            LivePushConfig livePushConfig = new LivePushConfig();
            livePushConfig.mContext = mContext;
            livePushConfig.mTargetVideoBitrate = mTargetVideoBitrate;
            livePushConfig.mPushUrl = mPushUrl;
            livePushConfig.mResolution = mResolution;
            livePushConfig.mInitVideoBitrate = mInitVideoBitrate;
            livePushConfig.mMinVideoBitrate = mMinVideoBitrate;
            livePushConfig.mFps = mFps;

            livePushConfig.height = height;
            livePushConfig.width = width;
            livePushConfig.mLivePushCallback = mLivePushCallback;
            return livePushConfig;
        }

        /**
         * If this is never called, getLivePushCallback() on the built config returns null.
         */
        public Builder withLivePushCallback(ILivePushCallback livePushCallback) {
            mLivePushCallback = livePushCallback;
            return this;
        }
    }

}
