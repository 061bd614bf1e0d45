/*
 * Runs one remote game streaming session on Android. acquireResource asks the server to lock a
 * host. startInner then starts the native channel, a ping monitor and a render view, and that
 * view's surface feeds the video decoder. Both decoders pull encoded data through readData from
 * the same native handle. Native and codec events all funnel into sendCommand, which updates
 * shared flags and forwards each event to the listener on the main thread. Input, quality, control
 * and capture calls are refused once stop has set exited, and exited is never cleared, so a
 * stopped runtime cannot be started again.
 */
package com.renlaro.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.request.Analytics;
import com.renlaro.request.RequestBuilder;
import com.renlaro.request.RequestCallback;
import com.renlaro.sdk.video.AudioDecoder;
import com.renlaro.sdk.video.BaseCodec;
import com.renlaro.sdk.video.VideoDecoder;
import com.renlaro.util.ThrowableUtils;
import com.renlaro.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

class GameRuntime implements BaseCodec.CodecHost, BaseCodec.ErrorListener, BaseCodec.EventListener, GameSession {

    private final Activity activity;
    private final int gameId;
    private final String token;
    private final long scheduleId;
    private final boolean audioEnabled;
    private final GameConfig config;
    private String gameParams;

    private final GameEventListener callback;
    /**
     * Set by destroy and never cleared, so later calls to destroy no longer dispatch onStarted.
     */
    private boolean gameStarted; // 是否同步了游戏启动标志
    private String scId;
    /**
     * Always true here, and acquireResource sets it true again. startInner passes it to the native
     * start as 1.
     */
    private boolean h265 = true;
    private String aesKey = "0000000000000000";
    private final FrameLayout container;

    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * Set by startInner and cleared by stop. Together with exited it gates every input, capture
     * and data call below.
     */
    private volatile boolean started;
    private boolean takeControl;
    /**
     * Set when isRunning's native request returns 0. Cleared by event 80022 or 80023, so a second
     * request is refused until then.
     */
    private volatile boolean takeControlPending;
    /**
     * Set when setQuality's native call returns 0. Cleared by event 80011 or 80015, so only one
     * quality change can be pending.
     */
    private volatile boolean qualityChanging;
    /**
     * Set by the first 80021 event. startDecoders starts nothing until it is true.
     */
    private boolean videoReady;
    /**
     * Set by event 80056 and cleared by 80058 or by isRunning. While true, every input method
     * returns -2.
     */
    private boolean inputBlocked;
    /**
     * Set by pause; resume only acts when it finds this true.
     */
    private boolean paused;
    private volatile boolean exited;

    private final long channelId;
    /**
     * Native channel created in the constructor; channelId holds the same value and is what the
     * monitors receive.
     */
    private final long channelHandle;
    private final VideoDecoder videoDecoder;
    private final AudioDecoder audioDecoder;
    private final PingMonitor statsCollector;
    private BlackScreenChecker recorder;
    private ExitListener exitListener;

    /**
     * Created lazily by getCaptureHandler to receive PixelCopy results off the caller's thread,
     * and quit by stop.
     */
    private HandlerThread captureThread;
    private Handler captureHandler;
    /**
     * Guards copyFrame's wait for a PixelCopy result; stop notifies it so a blocked copy wakes.
     */
    private final Object captureLock = new Object();

    public GameRuntime(final Activity activity, final FrameLayout container, final int playerIndex, final boolean takeControl,
                final int gameId, final String token, final long scheduleId, final GameConfig config,
                final boolean audioEnabled, final GameEventListener callback, String gameParams) {
        Logger.debug("GameRuntime create, playerIndex=" + playerIndex + ", takeControl=" + takeControl + ", config=" + config);
        this.activity = activity;
        this.gameId = gameId;
        this.token = token;
        this.scheduleId = scheduleId;
        this.audioEnabled = audioEnabled;
        this.config = config;
        this.callback = callback;
        this.takeControl = takeControl;
        // takeControl is sent as 1 or 0 together with the config's bitrate, fps, size and codec.
        this.channelHandle = JniBridge.createChannelManager(playerIndex, takeControl ? 1 : 0, gameId,
                token, scheduleId, config.getBitrate(), config.getFps(), config.getWidth(), config.getHeight(), config.getCodec());
        this.channelId = channelHandle;
        this.videoDecoder = new VideoDecoder(this);
        this.audioDecoder = new AudioDecoder(this, callback);
        this.statsCollector = new PingMonitor(channelId);
        this.container = container;
        this.gameParams = gameParams;

        // Both decoders report errors to onCodecError and events to onEvent, which forwards them
        // into sendCommand.
        videoDecoder.setErrorListener((BaseCodec.ErrorListener) this);
        videoDecoder.setEventListener((BaseCodec.EventListener) this);
        audioDecoder.setErrorListener((BaseCodec.ErrorListener) this);
        audioDecoder.setEventListener((BaseCodec.EventListener) this);
    }

    /**
     * Surface已创建，准备启动SDK
     * 注意：始终在主线程调用！
     */
    private void onSurfaceReady(final Surface surface) {
        Logger.debug("GameRuntime startAfterSurfaceCreate " + surface);
        // A newly created surface is bound to the video decoder before startDecoders decides
        // whether it can start.
        videoDecoder.setOutputSurface(surface);
        startDecoders();
    }

    private void startInner(final String cgsIp, final int cgsPort) {
        Logger.debug("GameRuntime start inner, " + cgsIp + ":" + cgsPort + ", " + gameId);
        if (started) {
            Logger.error("GameRuntime start inner, already started!!!");
            return;
        }
        if (exited) {
            Logger.error("GameRuntime start inner, already exit!!!");
            return;
        }
        // Any missing value fails with 8002 through sendNotice, which stops the runtime and asks
        // the server to release the lock.
        if (TextUtils.isEmpty(cgsIp) || TextUtils.isEmpty(token) || cgsPort <= 0
                || gameId <= 0 || scheduleId <= 0) {
            sendNotice(false, 8002, "启动游戏参数缺失!");
            return;
        }
        // started must be true before the view is added, because the surface callbacks call
        // startDecoders, which checks it.
        started = true;
        container.setBackgroundColor(Color.BLACK);
        // 启动推流服务
        JniBridge.start(channelHandle, cgsIp, cgsPort, aesKey, h265 ? 1 : 0, audioEnabled, gameParams);
        // 启动监控
        statsCollector.start(cgsIp);
        // 启动画面显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startWithSurfaceView();
        } else {
            startWithTextureView();
        }
    }

    /**
     * 使用TextureView渲染，兼容老版本
     */
    private void startWithTextureView() {
        Logger.error("GameRuntime start using TextureView");
        final TextureView textureView = new TextureView(activity);
        textureView.setScaleX(1.00001f);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                Logger.debug("GameRuntime### onSurfaceTextureAvailable:" + st + " " + width + "x" + height);
                // A reattached TextureView can report a new texture. The first texture is kept and
                // swapped back in, so the decoder keeps writing to the same Surface, and the new
                // texture is released.
                if (surfaceTexture != null) {
                    if (st != surfaceTexture) {
                        textureView.setSurfaceTexture(surfaceTexture);
                        st.release();
                    }
                } else {
                    surfaceTexture = st;
                    surface = new Surface(surfaceTexture);
                    onSurfaceReady(surface);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                Logger.debug("GameRuntime### onSurfaceTextureDestroyed:" + st);
                // Returning false keeps the texture alive after the view drops it; stop releases
                // it instead.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                Logger.debug("GameRuntime### onSurfaceTextureSizeChanged:" + st + " " + width + "x" + height);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        container.addView(textureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 使用SurfaceView渲染
     */
    private void startWithSurfaceView() {
        Logger.error("GameRuntime start using SurfaceView");
        SurfaceView surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Logger.debug("GameRuntime surfaceCreated");
                // The holder's surface is used directly. surfaceDestroyed clears it, so copyFrame
                // and codec recovery then find no surface.
                surface = holder.getSurface();
                onSurfaceReady(surface);
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
                Logger.debug("GameRuntime surfaceChanged " + width + "x" + height);
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                Logger.debug("GameRuntime surfaceDestroyed");
                surface = null;
            }
        });
        container.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Confirm start decoders, must in Main Thread
     */
    private void startDecoders() {
        // Reads the field once so both checks below use the same value.
        final Surface surface = this.surface;
        // Called from the surface callback and from the first 80021 event, both on the main
        // thread, so the decoders start on whichever arrives last. The isStarted checks keep
        // repeated calls from starting a decoder twice.
        if (started && surface != null) {
            if (videoReady) {
                if (!audioDecoder.isStarted()) {
                    audioDecoder.start();
                }
                if (!videoDecoder.isStarted()) {
                    // The decoder is sized from the native channel's current video size, not from
                    // the config.
                    final int width = JniBridge.getVideoWidth(channelHandle);
                    final int height = JniBridge.getVideoHeight(channelHandle);
                    Logger.debug("GameRuntime startVideoDecoder " + width + "x" + height);
                    videoDecoder.setSize(width, height);
                    videoDecoder.start();
                }
            }
        }
    }

    /**
     * On API 26 and above, creates the BlackScreenChecker once under a double check and starts it
     * on every call. On older levels it only calls destroy, which dispatches onStarted.
     */
    private void startCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (recorder == null) {
                synchronized (this) {
                    if (recorder == null) {
                        recorder = new BlackScreenChecker(channelId);
                    }
                }
            }
            recorder.start();
        } else {
            destroy();
        }
    }

    /**
     * Creates the capture HandlerThread on first use. exited is checked again inside the lock
     * because stop sets it and quits the thread under the same lock, so no thread is created after
     * stop.
     */
    private Handler getCaptureHandler() {
        if (exited) {
            return null;
        }
        if (captureThread == null) {
            synchronized (this) {
                if (exited) {
                    return null;
                }
                if (captureThread == null) {
                    captureThread = new HandlerThread("GameRuntime-Capture-Image-Thread");
                    captureThread.start();
                    captureHandler = new Handler(captureThread.getLooper());
                }
            }
        }
        return captureHandler;
    }

    /**
     * Requests control back from the native channel. It refuses when stopped or when a request is
     * already pending, and it clears inputBlocked. On a native result of 0 it marks the request
     * pending and emits 80024; the request stays pending until 80022 or 80023 arrives.
     */
    @Override
    public boolean isRunning() {
        if (exited || !started) {
            Logger.error("GameRuntime takeControlBack, game not started");
            return false;
        }
        if (takeControlPending) {
            Logger.error("GameRuntime takeControlBack, already in progress...");
            return false;
        }
        inputBlocked = false;
        int ret = JniBridge.takeControlBack(channelHandle);
        if (ret == 0) {
            takeControlPending = true;
            sendCommand(80024, "", null);
            return true;
        }
        return false;
    }

    /**
     * Accepts bps from 100 to 10000 and fps from 10 to 180, both inclusive: bps 100 with fps 180
     * passes, while 99 or 181 fails. A native result of 0 marks the change pending and emits
     * 80010.
     */
    @Override
    public boolean setQuality(int bps, int fps) {
        Logger.debug("GameRuntime setQuality bps=" + bps + ", fps=" + fps);
        if (exited || !started) {
            Logger.error("GameRuntime setQuality, game not started");
            return false;
        }
        if (qualityChanging) {
            Logger.error("GameRuntime setQuality, already in progress...");
            return false;
        }
        if (bps < 100 || bps > 10000) {
            Logger.error("GameRuntime setQuality, Invalid bps " + bps);
            return false;
        }
        if (fps < 10 || fps > 180) {
            Logger.error("GameRuntime setQuality, Invalid fps " + fps);
            return false;
        }
        int ret = JniBridge.setQuality(channelHandle, bps, fps);
        Logger.debug("GameRuntime setQuality JniBridge result=" + ret);
        if (ret == 0) {
            qualityChanging = true;
            sendCommand(80010, "", null);
            return true;
        }
        return false;
    }

    /**
     * Blocks the caller until PixelCopy reports on the capture thread or stop sets exited. The
     * listener writes success into results[0] and the done flag into results[1]; an array is used
     * because the anonymous listener can only capture final locals.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean copyFrame(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || exited || !started) {
            return false;
        }
        Surface surface = this.surface;
        if (surface == null || !surface.isValid()) {
            return false;
        }
        final Handler captureHandler = getCaptureHandler();
        if (captureHandler == null) {
            return false;
        }
        final boolean[] results = new boolean[2];
        // The request is issued while captureLock is held, so the listener cannot notify before
        // the caller reaches wait, which releases the lock.
        synchronized (captureLock) {
            try {
                PixelCopy.request(surface, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        results[0] = copyResult == 0;
                        synchronized (captureLock) {
                            results[1] = true;
                            captureLock.notifyAll();
                        }
                    }
                }, captureHandler);
                // The loop covers spurious wakeups. stop's notifyAll together with exited ends the
                // wait even when no result arrives, and the method then returns false.
                while (!results[1] && !exited) {
                    captureLock.wait();
                }
            } catch (Exception e) {
                Logger.error(e);
                results[0] = false;
            }
        }
        return results[0];
    }

    /**
     * Sizes the bitmap from the native video size times scale, e.g. 1280x720 at 0.5 gives 640x360.
     * A scale that truncates either side to 0 returns null, and a failed copy recycles the bitmap
     * and returns null.
     */
    @Override
    public Bitmap captureFrame(float scale) {
        if (exited || !started) {
            return null;
        }
        int width = (int) (JniBridge.getVideoWidth(channelHandle) * scale);
        int height = (int) (JniBridge.getVideoHeight(channelHandle) * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        boolean success = copyFrame(bitmap);
        if (!success) {
            bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void resume() {
        Logger.debug("GameRuntime onResume");
        if (exited) {
            return;
        }
        // A resume without an earlier pause sends nothing to the native side.
        if (paused) {
            paused = false;
            JniBridge.resume(channelHandle);
            sendCommand(80013, "游戏恢复中...", null);
        }
    }

    /**
     * Sets paused first. If the activity is finishing it stops the whole runtime instead, after
     * which resume returns early because exited is set.
     */
    @Override
    public void pause() {
        Logger.debug("GameRuntime onPause");
        if (exited) {
            return;
        }
        paused = true;
        if (activity.isFinishing()) {
            stop();
        } else {
            JniBridge.pause(channelHandle);
            audioDecoder.pause();
            videoDecoder.pause();
            sendCommand(80012, "游戏已暂停", null);
        }
    }

    /**
     * Flags are set and the capture thread is quit under the same lock that getCaptureHandler
     * uses. Blocked copyFrame callers are then woken, and the native channel is released before
     * the decoders; by then every data and input method already returns early.
     */
    @Override
    public void stop() {
        if (exited) {
            return;
        }
        Logger.debug("GameRuntime exitGame");
        synchronized (this) {
            this.exited = true;
            this.started = false;
            if (captureThread != null) {
                captureThread.quit();
            }
        }
        synchronized (captureLock) {
            captureLock.notifyAll();
        }
        if (recorder != null) {
            recorder.stop();
        }
        JniBridge.release(channelHandle); // Confirm release JNI resources first
        videoDecoder.release();
        audioDecoder.release();
        statsCollector.stop();
        // Only the TextureView path keeps a texture; on the SurfaceView path this stays null.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        // The exit listener is read into a local and called on the main handler with the channel
        // handle.
        GameRuntime.ExitListener listener = exitListener;
        if (listener != null) {
            CallbackHolder.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onExit(channelHandle);
                }
            });
        }
    }

    /**
     * 在主线程开始游戏
     */
    public void startGame(final String cgsHost, final int cgsPort) {
        // Posting keeps startInner, which adds views, on the main thread. Its started check makes
        // a second call log and return.
        CallbackHolder.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                startInner(cgsHost, cgsPort);
            }
        });
    }

    /**
     * Asks the server to lock a resource for this game, token and schedule. A failure goes to
     * sendNotice as not playable, which stops the runtime; a success reads the connection details
     * and starts the session.
     */
    public void acquireResource() {
        RequestBuilder.create().setHost(Analytics.getInstance().getHost()).setPath("/client/1/resource.getLockRes")
                .put("gameId", gameId).put("token", token)
                .put("scheduleId", scheduleId).sendAsync(new RequestCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String error) {
                Logger.debug("GameRuntime### onFailure:" + code + " " + error);
                // 加锁失败
                sendNotice(false, code, error);
            }

            @Override
            public void onSuccess(JSONObject data) {
                Logger.debug("GameRuntime### onSuccess");
                // 加锁成功
                final String ip = data.getString("ip");
                final int port = data.getIntValue("port");
                final String proxyIp = data.getString("proxyIp");
                final String host = data.getString("proxyDomain");
                scId = data.getString("scId");
                aesKey = data.getString("aesKey");
                // The response does not choose the codec; h265 is set true either way.
                h265 = true;

                final Map<String, Object> extras = new HashMap<String, Object>();
                extras.put("ip", ip);
                extras.put("proxyIp", proxyIp);
                extras.put("proxyDomain", host);
                extras.put("port", port);
                extras.put("h265", h265);
                // 连接CGS
                if (!TextUtils.isEmpty(proxyIp)) {
                    extras.put("applyIp", proxyIp);
                    String notice = "CGS address: " + proxyIp + ":" + port;
                    sendCommand(80001, notice, extras);
                    startInner(proxyIp, port);
                } else if (!TextUtils.isEmpty(host)) {
                    // The lookup runs in doInBackground. If it throws or yields an empty address,
                    // the response's ip is returned instead.
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            String defaultHost = params[0];
                            Logger.debug("GameRuntime### parse proxyDomain:" + params[1]);
                            String paramsHost = null;
                            try {
                                InetAddress address = InetAddress.getByName(params[1]);
                                if (address != null) {
                                    paramsHost = address.getHostAddress();
                                }
                            } catch (UnknownHostException e) {
                                Logger.error(e);
                            }
                            Logger.debug("GameRuntime### parse proxyDomain result:" + paramsHost);
                            if (TextUtils.isEmpty(paramsHost)) {
                                return defaultHost;
                            } else {
                                return paramsHost;
                            }
                        }

                        @Override
                        protected void onPostExecute(String address) {
                            super.onPostExecute(address);
                            // The runtime may have stopped during the lookup, so once exited is
                            // set nothing is sent or started.
                            if (!exited) {
                                extras.put("applyIp", address);
                                String notice = "CGS address: " + address + ":" + port;
                                sendCommand(80001, notice, extras);
                                startInner(address, port);
                            }
                        }
                    }.execute(ip, host);
                } else {
                    extras.put("applyIp", ip);
                    String notice = "CGS address: " + ip + ":" + port;
                    sendCommand(80001, notice, extras);
                    startInner(ip, port);
                }
            }
        });
    }

    /**
     * Every code is forwarded to the listener on the main thread after its local side effect, if
     * it has one; codes not matched below only get forwarded.
     */
    @Override
    public void sendCommand(final int code, final String notice, final Object extra) {
        final GameEventListener listener = callback;
        if (80033 == code) {
            startCapture();
        } else if (80011 == code || 80015 == code) {
            qualityChanging = false;
        } else if (80014 == code) {
            audioDecoder.flush();
            videoDecoder.flush();
        } else if (80008 == code) {
            if (qualityChanging) {
                sendCommand(80015, "reconnect occurred!", null);
            }
            if (takeControlPending) {
                sendCommand(80022, "reconnect occurred!", null);
            }
        } else if (80021 == code && !videoReady) {
            videoReady = true;
            CallbackHolder.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    startDecoders();
                }
            });
        } else if (80022 == code || 80023 == code) {
            takeControlPending = false;
        } else if (80025 == code) {
            stop();
        } else if (code == 80026) {
            RequestBuilder.create().setHost(Analytics.getInstance().getHost()).setPath("/client/1/event.report")
                    .put("scheduleId", scheduleId).put("event", notice)
                    .sendAsync(new RequestCallback<JSONObject>() {
                        @Override
                        public void onFailure(int code, String error) {
                            Logger.error("GameRuntime### event.report onFailure:" + code + " " + error);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            Logger.debug("GameRuntime### event.report onSuccess:" + data);
                        }
                    });
        } else if (code == 80056) {
            inputBlocked = true;
        } else if (code == 80058) {
            inputBlocked = false;
        }
        if (listener != null) {
            CallbackHolder.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(code, notice, extra);
                }
            });
        }
    }

    @Override
    public void destroy() {
        if (!gameStarted) {
            Logger.debug("GameRuntime dispatchGameStart");
            gameStarted = true;
            final GameEventListener listener = callback;
            if (listener != null) {
                CallbackHolder.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }
        }
    }

    @Override
    public void sendNotice(boolean playable, int errorCode, String errMsg) {
        Logger.error("GameRuntime dispatchGameError, playable=" + playable + ", code=" + errorCode + ", msg: " + errMsg);
        if (!playable) {
            stop();
            // Release remote resource
            RequestBuilder.create().setHost(Analytics.getInstance().getHost()).setPath("/client/1/resource.releaseRes")
                    .put("scId", scId).put("scheduleId", scheduleId)
                    .sendAsync(new RequestCallback<JSONObject>() {
                        @Override
                        public void onFailure(int code, String error) {
                            Logger.error("GameRuntime### releaseRes onFailure:" + code + " " + error);
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            Logger.debug("GameRuntime### releaseRes onSuccess:" + data);
                        }
                    });
        }
        final GameEventListener listener = callback;
        if (listener != null) {
            final boolean playable_ = playable;
            final int errorCode_ = errorCode;
            final String errMsg_ = errMsg;
            CallbackHolder.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(playable_, errorCode_, errMsg_);
                }
            });
        }
    }

    @Override
    public int sendLeftAxis(int eventId, float x, float y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputLeftAxis(channelHandle, (int) (x * 127) + 128, (int) (y * 127) + 128);
    }

    /**
     * Scales coordinates by 10000, e.g. 0.25 becomes 2500.
     */
    @Override
    public int sendMousePosition(int actionId, float x, float y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputMouse(channelHandle, (int) (x * 10000), (int) (y * 10000));
    }

    /**
     * Uses the same 1..255 axis mapping as sendLeftAxis.
     */
    @Override
    public int sendRightAxis(int actionId, float x, float y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputRightAxis(channelHandle, (int) (x * 127) + 128, (int) (y * 127) + 128);
    }

    @Override
    public int dispatchKey(int eventId, int code, int state) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputCode(channelHandle, code, state);
    }

    @Override
    public int sendWheel(int eventId, int x, int y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputWheel(channelHandle, x, y);
    }

    @Override
    public int sendMouseDelta(int eventId, int x, int y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputMouseRelative(channelHandle, x, y);
    }

    /**
     * Button and action pass through unchanged, and x and y use the same 10000 scaling as
     * sendMousePosition.
     */
    @Override
    public int dispatchMotion(int eventId, int button, int action, float x, float y) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputMouseCode(channelHandle, button, action, (int) (x * 10000), (int) (y * 10000));
    }

    @Override
    public int sendKeyboardCode(int eventId, int button, int status) {
        if (exited || !started || inputBlocked) {
            return -2;
        }
        return JniBridge.rcInputKeyboardCode(channelHandle, button, status);
    }

    @Override
    public void sendCmd(final String cmd) {
        if (exited || !started) {
            return;
        }
        Logger.debug("GameRuntime sendCmd: " + cmd);
        if (TextUtils.isEmpty(cmd)) {
            this.sendCommand(80034, "指令内容不能为空", null);
        } else {
            JniBridge.sendCmd(channelHandle, cmd);
        }
    }

    @Override
    public void sendText(final String text) {
        if (exited || !started) {
            return;
        }
        Logger.debug("GameRuntime sendString: " + text);
        if (TextUtils.isEmpty(text)) {
            this.sendCommand(80032, "不可以发送空串", null);
        } else if (text.length() < 200) {
            JniBridge.sendString(channelHandle, text);
        } else {
            this.sendCommand(80032, "字符串长度不能超过200", null);
        }
    }

    @Override
    public int[] readData(BaseCodec codec, ByteBuffer buffer) {
        if (exited || !started) {
            return null;
        }
        if (codec == videoDecoder) {
            return JniBridge.readVideoData(channelHandle, buffer);
        } else if (codec == audioDecoder) {
            return JniBridge.readAudioData(channelHandle, buffer);
        }
        return null;
    }

    @Override
    public void onCodecError(BaseCodec codec, String name, Exception e, boolean playable) {
        int stateCode;

        if (!started || codec != videoDecoder || !(e instanceof IllegalStateException) || surface == null
                || !codec.isRetryable()) {
            if (started && codec == audioDecoder && e instanceof IllegalStateException && codec.isRetryable()) {
                Logger.warn("onMediaError, try reset AudioDecoder");
                audioDecoder.reset();
                audioDecoder.start();
                stateCode = 80039;
            } else {
                stateCode = codec == videoDecoder ? 8014 : 8015;
                sendNotice(playable, stateCode, name + ": " + ThrowableUtils.describe(e));
                return;
            }
        } else {
            videoDecoder.reset();
            videoDecoder.setOutputSurface(surface);
            startDecoders();
            stateCode = 80035;
        }
        this.sendCommand(stateCode, ThrowableUtils.describe(e), codec.getResetCount());
    }

    @Override
    public void onEvent(BaseCodec codec, int code, String msg, Object extra) {
        this.sendCommand(code, msg, extra);
    }

    @Override
    public void sendData(byte[] data, long index) {
        if (exited || !started) {
            return;
        }
        JniBridge.pushAudioFrame(channelHandle, data, data.length, index);
    }

    @Override
    public void reloadGame(long macGameId) {
        if (exited || !started) {
            return;
        }
        Logger.debug("GameRuntime gameReload: " + macGameId);
        JniBridge.gameReload(channelHandle, macGameId);
    }

    @Override
    public void setVolume(float volume) {
        audioDecoder.setVolume(volume);
    }

    @Override
    public int getWidth() {
        return (exited || !started) ? 0 : JniBridge.getVideoWidth(channelHandle);
    }

    @Override
    public int getHeight() {
        return (exited || !started) ? 0 : JniBridge.getVideoHeight(channelHandle);
    }

    @Override
    public int getFps() {
        return videoDecoder.getFps();
    }

    @Override
    public long getLatency() {
        return videoDecoder.getLatency();
    }

    @Override
    public int getPacketLoss() {
        return videoDecoder.getPacketLoss();
    }

    @Override
    public void reconnect() {
        if (exited || !started) {
            return;
        }
        JniBridge.trial(channelHandle);
    }

    /**
     * 获取JNI通道句柄
     */
    public long getChannelHandle() {
        return channelId;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * Called by stop on the main thread with the released channel's handle.
     */
    public interface ExitListener {
        void onExit(long channelHandle);
    }
}
