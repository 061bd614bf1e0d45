/*
 * Downloads a URL over HttpURLConnection into a stream or file, retrying failed attempts, and
 * offers an async wrapper that reports to a listener. downloadAsyncWithRetry runs the work through
 * AppTaskExecutor.execute and posts each callback through AppTaskExecutor.post. The blocking
 * methods all lead to downloadToStream, which connects, follows redirects, copies the body and
 * loops over attempts, throwing once the last attempt fails.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    public interface DownloadListener {
        void onProgress(long downloaded, long total);
        void onError(Exception e);
        void onSuccess(String url, File file);
    }

    /**
     * Same as downloadAsyncWithRetry with two attempts.
     */
    public static void downloadAsync(final String url, final File file, final DownloadListener listener) {
        downloadAsyncWithRetry(url, file, 2, listener);
    }

    /**
     * Any existing file is deleted first. onSuccess is posted only if the file exists after the
     * copy. Any exception, including a missing file, is posted to onError instead.
     */
    public static void downloadAsyncWithRetry(final String url, final File file, final int maxAttempts,
        final DownloadListener listener) {
        AppTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadToFileWithRetry(url, file, maxAttempts, new ProgressListener() {
                        // Throttle state for this one download. It starts at 0 so the first report
                        // goes through.
                        long lastUpdate = 0l;

                        @Override
                        public void onProgress(final long downloaded, final long total) {
                            long current = SystemClock.uptimeMillis();
                            // 更新间隔不低于1s
                            if (current - lastUpdate < 1000) {
                                return;
                            }

                            lastUpdate = current;
                            // All listener callbacks are posted through AppTaskExecutor.post
                            // instead of being called on the download thread.
                            AppTaskExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(downloaded, total);
                                }
                            });
                        }
                    });

                    if (!file.exists()) {
                        throw new FileNotFoundException(file.getAbsolutePath());
                    }
                    AppTaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, file);
                        }
                    });
                } catch (final Exception e) {
                    AppTaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rejects an empty url or path, creates missing parent directories and an empty target file,
     * then downloads with two attempts.
     */
    public static void downloadToPath(final String url, String path, final ProgressListener listener) throws Exception {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            throw new Exception("empty " + url + " " + path);
        }

        File targetFile = new File(path);
        File parentDir = targetFile.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }

        downloadToFileWithRetry(url, targetFile, 2, listener);
    }

    public static void downloadToFile(String url, File file, final ProgressListener listener) throws Exception {
        downloadToFileWithRetry(url, file, 2, listener);
    }

    /**
     * Requires a path with a parent directory, since getParentFile is dereferenced directly. The
     * FileOutputStream is opened once, truncating the file, and downloadToStream closes it.
     */
    public static void downloadToFileWithRetry(String url, File file, final int maxAttempts, final ProgressListener listener) throws Exception {
        file.getParentFile().mkdirs();
        downloadToStream(url, new FileOutputStream(file), maxAttempts, listener);
    }

    /**
     * Any maxAttempts of 2 or less becomes 2, so 0 or 1 still gives two tries while 5 stays 5.
     * Attempts follow each other without a pause and all write to the same os, so bytes copied
     * before a failure stay ahead of the retry's bytes. The method returns normally only after a
     * 200 body has been fully copied; otherwise the last attempt throws.
     */
    public static void downloadToStream(String url, OutputStream os, int maxAttempts, final ProgressListener listener) throws Exception {
        if (maxAttempts <= 2) {
            maxAttempts = 2;
        }
        int attempt = 0;

        while (attempt < maxAttempts) {
            attempt++;

            long time = SystemClock.elapsedRealtime();
            HttpURLConnection connection = null;
            InputStream is = null;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);// 设置超时时间
                connection.setRequestMethod("GET");
                int statusCode = connection.getResponseCode();
                // follow 301/302 redirects manually
                while (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    url = connection.getHeaderField("Location");
                    connection.disconnect();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);// 设置超时时间
                    connection.setRequestMethod("GET");
                    statusCode = connection.getResponseCode();
                }
                LogFacade.infoObject("download connection statusCode " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();

                    byte[] bytes = new byte[8192];
                    int read = 0;
                    long total = 0;
                    // getContentLength is -1 when the server sends no length, and that -1 is
                    // passed on as the total.
                    long bodySize = connection.getContentLength();

                    while ((read = is.read(bytes)) != -1) {
                        total += read;
                        if (listener != null) {
                            listener.onProgress(total, bodySize);
                        }

                        os.write(bytes, 0, read);
                    }
                    LogFacade.infoObject("download successfully " + (attempt));
                    closeQuietly(os);
                    return;// 执行到这里，说明执行成功了
                } else {
                    // On the last attempt a non-200 status throws here, and the catch below sees
                    // attempt == maxAttempts and rethrows it.
                    if (attempt == maxAttempts) {
                        throw new IOException("network error " + statusCode);
                    }
                    LogFacade.warnObject("download fail no error, retry " + (attempt));
                }
            } catch (Exception e) {
                LogFacade.warnObject("download fail retry " + (attempt));
                LogFacade.warnThrowable(e);
                // Earlier attempts log the error and loop; only the last one propagates it to the
                // caller.
                if (attempt == maxAttempts) {
                    throw e;
                }
            } finally {
                closeQuietly(is);
                // The output stream is closed after a successful read or after the last attempt.
                if (attempt == maxAttempts) {
                    closeQuietly(os);
                }
                // Each attempt's connection is released here whatever the outcome.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * A null argument fails the instanceof test, so a stream that was never opened is skipped.
     * Close errors are logged, not thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            LogFacade.warnThrowable(e);
        }
    }
}
