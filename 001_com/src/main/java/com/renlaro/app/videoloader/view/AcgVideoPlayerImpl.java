/*
 * Wraps a UVideoPlayer in a FrameLayout that shows its output on a full-size TextureView and
 * exposes it through the VideoPlayer interface. The public start, pause, stop and seekTo methods
 * only queue messages to a handler on a private HandlerThread. The handle methods run there, call
 * the player, and post their listener notifications to the main looper. Player callbacks update
 * the shared flags prepared, playing and loading, along with the cached position and buffer
 * percent, which isReady and the getters read. A play request on a player that is not ready resets
 * it, sets the source from setVideoInfo and prepares it. onPrepared then starts playback, and
 * onRenderingStart applies any pending seek and the volume and starts the one-second position
 * ticks.
 */
package com.renlaro.app.videoloader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvevia.videoplayer.api.base.UVideoPlayer;
import com.jalvevia.videoplayer.api.base.UVideoPlayerCacheConfig;
import com.jalvevia.videoplayer.api.base.UVideoPlayerConfig;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.videoloader.pojo.PlayerVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcgVideoPlayerImpl extends FrameLayout implements VideoPlayer {

    private UVideoPlayer player;

    private TextureView textureView;

    /**
     * Handler message codes are five consecutive ints starting at this instance's hashCode. For
     * example, hashCode 500 gives position 500, play 501, pause 502, stop 503 and seek 504; the
     * addition wraps on overflow, but the five codes stay distinct.
     */
    private int MSG_POSITION = hashCode();

    private int MSG_PLAY = MSG_POSITION + 1;

    private int MSG_PAUSE = MSG_POSITION + 2;

    private int MSG_STOP = MSG_POSITION + 3;

    private int MSG_SEEK = MSG_POSITION + 4;

    /**
     * Source for the next prepare, set by setVideoInfo; handlePlay does nothing while it is empty.
     */
    private String videoUrl;

    /**
     * Set in onPrepared and cleared in handleStop; it is one of the conditions of isReady.
     */
    private boolean prepared = false;

    /**
     * Mirrors the player state: true only while onStateChanged last reported state 3, and cleared
     * on error.
     */
    private boolean playing = false;

    private boolean loading = false;

    /**
     * Set only by handlePause when playback was running; cleared by handlePlay and handleStop.
     */
    private boolean paused;

    private boolean stopped;

    private boolean voiceEnabled = false;

    /**
     * A value of -1 means no seek is pending; any other value is the position onRenderingStart
     * seeks to once the player can take it.
     */
    private long pendingSeekPosition = -1;

    private int bufferPercent;

    /**
     * Last position reported through onInfo code 2; getCurrentPosition returns this cached value
     * instead of asking the player.
     */
    private long currentPosition;

    private UVideoPlayerConfig playerConfig;

    private final List<PlayerListener> listeners = new ArrayList<>();

    /**
     * Runs messageHandler, so the handle methods and seeks execute one at a time, in queue order,
     * on one background thread.
     */
    private HandlerThread handlerThread;

    private Handler mainHandler;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler;

    /**
     * Uses the default config from setupPlayerConfig. The thread and main handler must exist
     * before initPlayer, which starts the thread and builds messageHandler on it.
     */
    public AcgVideoPlayerImpl(@NonNull Context context, UVideoPlayer player) {
        super(context);
        this.player = player;
        handlerThread = new HandlerThread("AliyunThread");
        mainHandler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    /**
     * Passes the given config to the player unchanged; a null config falls back to the same
     * defaults as the other constructor.
     */
    public AcgVideoPlayerImpl(@NonNull Context context, UVideoPlayer player, UVideoPlayerConfig config) {
        super(context);
        this.player = player;
        this.playerConfig = config;
        handlerThread = new HandlerThread("AliyunThread");
        mainHandler = new Handler(Looper.getMainLooper());
        initPlayer();
    }

    /**
     * Adds the TextureView, registers every player callback, and applies the cache and config
     * settings. Only at the end does it start the HandlerThread, so messageHandler stays null
     * until this returns.
     */
    private void initPlayer() {
        textureView = new TextureView(getContext());
        addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        player.setLooping(true);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onSurfaceTextureAvailable width = " + width + " height = " + height), new Object[0]);
                // The player renders into a Surface built on the TextureView's texture; until this
                // runs it has nowhere to draw.
                player.setSurface(new Surface(surfaceTexture));
                player.redraw();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                player.redraw();
            }

            // Returning false tells TextureView that it should not release the SurfaceTexture
            // itself.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        player.enableLog(false);
        player.setOnPreparedListener(new UVideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onPrepared width = " + player.getVideoWidth() + " height = " + player.getVideoHeight() + " swidth = " + textureView.getWidth() + " sheight = " + textureView.getHeight()), new Object[0]);
                // prepared is set here, but isReady still stays false until the state callback
                // reports state 3 and sets playing.
                prepared = true;
                player.redraw();
                player.start();
                notifyPrepared();
            }
        });
        player.setOnVideoSizeChangedListener(new UVideoPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onVideoSizeChanged width = " + width + " height = " + height), new Object[0]);
            }
        });
        player.setOnErrorListener(new UVideoPlayer.OnErrorListener() {
            @Override
            public void onError(int code, String message, String extra) {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onError " + code + " " + message + " " + extra), new Object[0]);
                // Clearing playing makes isReady fail, so the next play request resets and
                // prepares from scratch.
                playing = false;
                notifyError(String.valueOf(code), message);
            }
        });
        player.setOnCompletionListener(new UVideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                LogFacade.debugObject((Object) "AcgVideoPlayer onCompletion", new Object[0]);
                notifyCompletion();
            }
        });
        player.setOnRenderingStartListener(new UVideoPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onRenderingStart, mSeek:" + pendingSeekPosition + " voiceEnable:" + voiceEnabled), new Object[0]);
                player.redraw();
                // Applies a seek queued before the player was ready; with none pending the value
                // is -1 and seekTo returns at once. The volume is set here because setVoiceEnabled
                // only reaches the player once it is ready.
                seekTo(pendingSeekPosition);
                player.setVolume(voiceEnabled ? 1f : 0f);
                notifyPlaying();
                startPositionUpdates();
            }
        });
        player.setOnSeekCompleteListener(new UVideoPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                LogFacade.debugObject((Object) "AcgVideoPlayer onSeekComplete", new Object[0]);
                notifySeekComplete();
            }
        });
        player.setOnLoadingStatusListener(new UVideoPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                LogFacade.debugObject((Object) "AcgVideoPlayer onLoadingBegin", new Object[0]);
                loading = true;
                notifyLoadingBegin();
            }

            @Override
            public void onLoadingProgress(int i, float v) {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onLoadingProgress " + i + " " + v), new Object[0]);
                // The int argument is stored as the value getBufferPercentage returns; the float
                // is only logged.
                bufferPercent = i;
                notifyLoadingProgress(i);
            }

            @Override
            public void onLoadingEnd() {
                LogFacade.debugObject((Object) "AcgVideoPlayer onLoadingEnd", new Object[0]);
                loading = false;
                notifyLoadingEnd();
            }
        });
        player.setOnStateChangedListener(new UVideoPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                LogFacade.debugObject((Object) ("AcgVideoPlayer onStateChanged:" + stateName(state)), new Object[0]);
                // State 3 is the one stateName calls started; every other state, including paused,
                // clears playing.
                if (state == 3) {
                    playing = true;
                } else {
                    playing = false;
                }
            }
        });
        player.setOnInfoListener(new UVideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(int i, long l, String s) {
                // Code 2 carries the playback position in l; codes 109 and 110 are only logged.
                if (i == 2) {
                    currentPosition = l;
                } else if (i == 109) {
                    LogFacade.debugObject((Object) "AcgVideoPlayer 缓存成功", new Object[0]);
                } else if (i == 110) {
                    LogFacade.debugObject((Object) ("AcgVideoPlayer 缓存失败 " + s), new Object[0]);
                }
            }
        });
        // Sets up a disk cache in a directory under the app's files dir, created if missing, with
        // the duration limit set to 180 seconds and the size limit to 500 MB.
        File file = new File(getContext().getFilesDir(), "aliyun_video_cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        UVideoPlayerCacheConfig cacheConfig = new UVideoPlayerCacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 180;
        cacheConfig.mDir = file.getAbsolutePath();
        cacheConfig.mMaxSizeMB = 500;
        player.setCacheConfig(cacheConfig);
        // voiceEnabled starts false, so playback starts silent until setVoiceEnabled(true).
        player.setVolume(voiceEnabled ? 1f : 0f);
        // Defaults are filled in only for a config created here, so a caller's config reaches the
        // player unchanged.
        if (playerConfig == null) {
            playerConfig = new UVideoPlayerConfig();
            setupPlayerConfig(playerConfig);
        }
        player.setConfig(playerConfig);
        player.setVideoScalingMode(1);
        // The thread must be started first, because getLooper returns null for a thread that is
        // not alive.
        handlerThread.start();
        messageHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Dispatches on this instance's message codes; a seek message carries its position
                // as a Long in obj.
                if (msg.what == MSG_POSITION) {
                    getPositionImpl();
                } else if (msg.what == MSG_PLAY) {
                    handlePlay();
                } else if (msg.what == MSG_PAUSE) {
                    handlePause();
                } else if (msg.what == MSG_STOP) {
                    handleStop();
                } else if (msg.what == MSG_SEEK) {
                    seekInternal((Long) msg.obj);
                }
            }
        };
    }

    /**
     * Fills in the default network timeout, retry count, maximum delay, start buffer and
     * clear-frame-on-stop settings; used only when the constructor got no config.
     */
    private void setupPlayerConfig(UVideoPlayerConfig config) {
        config.mNetworkTimeout = 10000;
        config.mNetworkRetryCount = 2;
        config.mMaxDelayTime = 8000;
        config.mClearFrameWhenStop = true;
        config.mStartBufferDuration = 250;
    }

    /**
     * Handles one position tick: it notifies listeners on the main thread, then schedules the next
     * tick 1000 ms later. Ticks therefore repeat every second until stopPositionUpdates removes
     * the pending message.
     */
    private void getPositionImpl() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPositionUpdate();
            }
        });
        messageHandler.sendEmptyMessageDelayed(MSG_POSITION, 1000);
    }

    /**
     * Ignores a null info or an empty url and keeps the previous source. Otherwise it queues a
     * stop and records the url; the new video does not play until start is called.
     */
    @Override
    public void setVideoInfo(PlayerVideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.url)) {
            return;
        }
        stop();
        videoUrl = videoInfo.url;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPlayerReady() {
        return isReady();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * Negative positions are ignored, which also filters out the -1 no-pending value. Valid seeks
     * run on the handler thread after 200 ms; for example, seekTo(5000) before the player is ready
     * stores 5000, and onRenderingStart repeats the seek later.
     */
    @Override
    public void seekTo(long pos) {
        if (pos < 0) {
            return;
        }
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MSG_SEEK, pos), 200);
    }

    /**
     * Seeks the player only when isReady holds, and then clears the pending value. Otherwise it
     * overwrites the pending value, so of several early seeks only the last one survives.
     */
    private void seekInternal(long pos) {
        boolean realSeek = isReady();
        if (realSeek) {
            player.seekTo(pos);
            pendingSeekPosition = -1;
        } else {
            pendingSeekPosition = pos;
        }
        LogFacade.debugObject((Object) ("AcgVideoPlayer seek " + pos + " realStart:" + realSeek), new Object[0]);
    }

    @Override
    public void start() {
        messageHandler.sendEmptyMessage(MSG_PLAY);
    }

    /**
     * On a ready player this resumes playback and restarts the position ticks. Otherwise it
     * rebuilds playback from videoUrl, and the actual start happens in onPrepared. In both cases
     * stopped and paused are cleared and listeners are told that play started.
     */
    private void handlePlay() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (isReady()) {
            player.start();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyPlaying();
                }
            });
            startPositionUpdates();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoadingBegin();
                }
            });
            player.reset();
            player.setDataSource(videoUrl);
            player.prepare();
            player.redraw();
        }
        stopped = false;
        paused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPlayStarted();
            }
        });
    }

    @Override
    public void pause() {
        messageHandler.sendEmptyMessage(MSG_PAUSE);
    }

    /**
     * Pauses only while playing, so paused stays false if playback never began; the position ticks
     * stop and listeners are notified in every case.
     */
    private void handlePause() {
        if (isPlaying()) {
            player.pause();
            paused = true;
        }
        stopPositionUpdates();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyPaused();
            }
        });
    }

    @Override
    public void stop() {
        messageHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Resets the flags so isReady is false and the next start prepares again. The buffer percent
     * and pending seek are cleared, while videoUrl and voiceEnabled are kept.
     */
    private void handleStop() {
        player.stop();
        stopped = true;
        prepared = false;
        paused = false;
        bufferPercent = 0;
        pendingSeekPosition = -1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopPositionUpdates();
            }
        });
    }

    /**
     * The choice is stored even when the player is not ready and is applied in onRenderingStart;
     * volume 1 plays sound and 0 mutes.
     */
    @Override
    public void setVoiceEnabled(boolean enable) {
        if (isReady()) {
            player.setVolume(enable ? 1f : 0f);
        }
        voiceEnabled = enable;
        notifyVoiceEnabled(enable);
        LogFacade.debugObject((Object) ("AcgVideoPlayer enableVoice enable:" + enable), new Object[0]);
    }

    @Override
    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * A listener already in the list, as judged by equals, is not added twice.
     */
    @Override
    public void addPlayerListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Edits the shared config object and resubmits it to the player; initPlayer always sets
     * playerConfig, so only a null player skips this.
     */
    @Override
    public void setClearFrameWhenStop(boolean flag) {
        LogFacade.debugObject((Object) ("AcgVideoPlayer setClearFrameWhenStop flag:" + flag), new Object[0]);
        if (player != null && playerConfig != null) {
            playerConfig.mClearFrameWhenStop = flag;
            player.setConfig(playerConfig);
        }
    }

    @Override
    public void release() {
        listeners.clear();
    }

    @Override
    public void setLoop(boolean isLoop) {
        if (player != null) {
            player.setLooping(isLoop);
        }
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoRotation() {
        if (player != null) {
            return player.getVideoRotation();
        }
        return 0;
    }

    @Override
    public void setRotate(int rotate) {
        if (player != null) {
            player.setRotate(rotate);
        }
    }

    @Override
    public int getRotate() {
        if (player != null) {
            return player.getRotate();
        }
        return 0;
    }

    @Override
    public void setScaleType(int which) {
        if (player != null) {
            player.setVideoScalingMode(which);
        }
    }

    /**
     * Returns the player's cache file path for the key, or an empty string when there is no
     * player.
     */
    @Override
    public String getOption(String key) {
        if (player != null) {
            return player.getCacheFilePath(key);
        }
        return "";
    }

    /**
     * Ready means prepared since the last stop and currently playing or paused; for example, after
     * onPrepared but before state 3 is reported, this is still false.
     */
    private boolean isReady() {
        return player != null && !stopped && prepared && (playing || paused);
    }

    /**
     * Sends the first tick immediately; getPositionImpl then reschedules itself.
     */
    private void startPositionUpdates() {
        messageHandler.sendEmptyMessage(MSG_POSITION);
    }

    /**
     * Removing the queued tick ends the loop, since each tick schedules the next one.
     */
    private void stopPositionUpdates() {
        messageHandler.removeMessages(MSG_POSITION);
    }

    private void notifyPrepared() {
        for (PlayerListener listener : listeners) {
            listener.onPrepared(this);
        }
    }

    private void notifyLoadingBegin() {
        for (PlayerListener listener : listeners) {
            listener.onCompletion(this);
        }
    }

    private void notifyLoadingEnd() {
        for (PlayerListener listener : listeners) {
            listener.onPaused(this);
        }
    }

    private void notifyLoadingProgress(int progress) {
        for (PlayerListener listener : listeners) {
            listener.onProgress(this, progress);
        }
    }

    private void notifyCompletion() {
        for (PlayerListener listener : listeners) {
            listener.onVideoSizeChanged(this);
        }
    }

    private void notifyError(String code, String message) {
        for (PlayerListener listener : listeners) {
            listener.onError(this, code, message);
        }
    }

    private void notifyPlaying() {
        for (PlayerListener listener : listeners) {
            listener.onResumed(this);
        }
    }

    private void notifyPendingEvent() {
        for (PlayerListener listener : listeners) {
            listener.onRotated(this);
        }
    }

    private void notifySeekComplete() {
        for (PlayerListener listener : listeners) {
            listener.onStopped(this);
        }
    }

    private void notifyPositionUpdate() {
        for (PlayerListener listener : listeners) {
            listener.onReleased(this);
        }
    }

    private void notifyPlayStarted() {
        for (PlayerListener listener : listeners) {
            listener.onStart(this);
        }
    }

    private void notifyPaused() {
        for (PlayerListener listener : listeners) {
            listener.onSeeked(this);
        }
    }

    private void notifyVoiceEnabled(boolean enable) {
        for (PlayerListener listener : listeners) {
            listener.onBufferingChanged(this, enable);
        }
    }

    /**
     * Used only for log text; unknown states appear as their number.
     */
    private String stateName(int state) {
        switch (state) {
            case 0:
                return "idle";
            case 1:
                return "initalized";
            case 2:
                return "prepared";
            case 3:
                return "started";
            case 4:
                return "paused";
            case 5:
                return "stopped";
            case 6:
                return "completion";
            case 7:
                return "error";
            default:
                return String.valueOf(state);
        }
    }

    /**
     * The player is its own view, with the TextureView as its only child.
     */
    @Override
    public View getVideoView() {
        return this;
    }

}
