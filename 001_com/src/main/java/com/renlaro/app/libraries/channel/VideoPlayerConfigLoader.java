/*
 * Fetches the player config JSON over HTTP on an AsyncTask thread and reports either a
 * VideoPlayerConfig or a failure to a ConfigCallback. The URL passed to create is used only when
 * both it and the version are non-empty; otherwise a fixed path under ChannelHost.H5's default
 * host is used. Both callback methods are posted to the main looper, so callers always handle
 * results on the main thread. A failure always carries error code 0 and the exception's message,
 * which may be null.
 */
package com.renlaro.app.libraries.channel;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class VideoPlayerConfigLoader {
    private static final String logTag = "VideoPlayerLoader";

    private String configUrl;

    public static VideoPlayerConfigLoader create(String configVersion, String configUrl) {
        return new VideoPlayerConfigLoader(configVersion, configUrl);
    }

    private VideoPlayerConfigLoader(String configVersion, String configUrl) {
        // configVersion is only tested for emptiness here and is never stored.
        if (!TextUtils.isEmpty(configVersion) && !TextUtils.isEmpty(configUrl)) {
            this.configUrl = configUrl;
        } else {
            // The player config is read from the app's own web host (ChannelHost.H5, set by the host config).
            this.configUrl = ChannelHost.H5.getDefaultHost() + "/videoplayer/uvp/2.1.0/videoplayerconfig_2.1.0_release.json";
        }
    }

    public void load(final ConfigCallback callback) {

        // Each load call builds a new AsyncTask and runs it with execute(), so every call issues
        // its own request on AsyncTask's default executor.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                final Handler handler = new Handler(Looper.getMainLooper());
                HttpURLConnection conn = null;
                InputStream is = null;

                try {
                    conn = (HttpURLConnection) new URL(configUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    int response_code = conn.getResponseCode();

                    // Any status other than 200, including other 2xx codes, is thrown into the
                    // catch block and becomes onFailure.
                    if (response_code != HttpURLConnection.HTTP_OK) {
                        throw new Exception("wrong http code " + response_code);
                    }

                    is = conn.getInputStream();
                    String result = readStream(is);
                    AppLog.logInfo((Object) ("VideoPlayerLoader result string:" + result));
                    // optString returns an empty string for a missing key instead of throwing, so
                    // JSON without these fields still succeeds and the emptiness check falls to
                    // the caller.
                    JSONObject jsonObject = new JSONObject(result);
                    final VideoPlayerConfig videoPlayerConfig = new VideoPlayerConfig(
                            jsonObject.optString("videoPlayerVersion"),
                            jsonObject.optString("updateUrl"));

                    if (callback != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(videoPlayerConfig);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Catches IO, HTTP status and JSON parse errors alike. e is final so the
                    // posted Runnable can read its message after this method returns.
                    if (callback != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onFailure(0, e.getMessage());
                            }
                        });
                    }
                } finally {
                    // Close errors are ignored so that cleanup cannot replace the result that has
                    // already been posted.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Reads to end of stream in 1024-byte chunks, then decodes the bytes with the platform default
     * charset.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1){
            baos.write(buffer ,0 , len);
        }
        baos.close();
        byte[] result = baos.toByteArray();
        return new String(result);
    }

    /**
     * Exactly one of these two methods is called per load, and always on the main thread.
     */
    public interface ConfigCallback {
        void onFailure(int errCode, String errMessage);

        void onSuccess(VideoPlayerConfig videoPlayerConfig);
    }
}
