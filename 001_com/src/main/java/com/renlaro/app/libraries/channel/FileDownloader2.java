/*
 * Downloads a URL over HTTP GET into a file or any output stream, retrying failed attempts and
 * reporting progress. The file overloads open a FileOutputStream and hand it to downloadTo, which
 * owns the stream from then on and closes it once after all attempts. Each attempt opens a fresh
 * connection, follows 301/302 redirects, and on HTTP 200 copies the body in 8 KB chunks while
 * calling the optional listener. A non-200 status or an exception consumes one attempt, and the
 * last failure is thrown to the caller.
 */
package com.renlaro.app.libraries.channel;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader2 {
    public interface ProgressListener {
        public void onProgress(long bytesWritten, long totalBytes);
    }

    /**
     * Rejects a null or empty URL or path, creates the target file if it is absent, then delegates
     * with a retry value of 2.
     */
    public static void downloadFile(String url, String dest, ProgressListener listener) throws Exception {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dest)) {
            throw new Exception("empty " + url + " " + dest);
        }
        File file = new File(dest);
        if (!file.exists()) {
            file.createNewFile();
        }
        downloadFile(url, file, 2, listener);
    }

    public static void downloadFile(String url, File file, ProgressListener listener) throws Exception {
        downloadFile(url, file, 2, listener);
    }

    /**
     * The FileOutputStream opened here truncates the file, and downloadTo closes it whether the
     * download succeeds or fails.
     */
    public static void downloadFile(String url, File file, int retry, ProgressListener listener) throws Exception {
        OutputStream out = new FileOutputStream(file);

        downloadTo(url, out, retry, listener);
    }

    public static void downloadTo(String url, OutputStream out, int totalTryTimes, ProgressListener listener) throws
            Exception {
        // The attempt count is floored at 2, so a value of 0 or 1 still gives two attempts while 5
        // stays 5.
        totalTryTimes = totalTryTimes > 2 ? totalTryTimes : 2;
        try {
        for (int counter = 0; counter < totalTryTimes; counter++) {
            SystemClock.elapsedRealtime();
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");

                int statusCode = connection.getResponseCode();
                // Each 301 or 302 reply is followed by opening a new connection to its Location
                // header, and these hops use 3000 ms timeouts instead of 5000. The loop ends on
                // the first status that is not a redirect.
                while (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    // get redirect url from "location" header field
                    url = connection.getHeaderField("Location");
                    connection.disconnect();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    connection.setRequestMethod("GET");
                    statusCode = connection.getResponseCode();
                }
                AppLog.logDebug("download connection statusCode " + statusCode);

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                    // read contents
                    byte[] bytes = new byte[8 << 10];
                    int len;
                    long bytesWritten = 0;
                    // HttpURLConnection returns -1 when the length is unknown, so listeners can
                    // receive a total of -1.
                    long totalBytes = connection.getContentLength();
                    while ((len = input.read(bytes)) != -1) {
                        bytesWritten += len;

                        // The listener sees the running total, including the current chunk, before
                        // that chunk is written; for example, after two full reads it gets 16384.
                        if (listener != null) {
                            listener.onProgress(bytesWritten, totalBytes);
                        }

                        out.write(bytes, 0, len);
                    }

                    AppLog.logDebug("download successfully " + (counter + 1));
                    break;
                }

                // On the final attempt a non-200 status becomes an IOException. The catch block
                // below then logs it and rethrows it because the counter check there also matches.
                if (counter + 1 == totalTryTimes) {
                    throw new IOException("network error " + statusCode);
                }

                // Reached only when an earlier attempt ended without a 200 and without an
                // exception; the loop then tries again.
                AppLog.logError("download fail no error, retry " + (counter + 1));
            } catch (Exception e) {
                AppLog.logError("download fail retry " + (counter + 1));
                AppLog.logError(e);
                if (counter + 1 == totalTryTimes) {
                    throw e;
                }
            } finally {
                // The output stream is closed once, after the last attempt.
                closeQuietly(input);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            AppLog.logError(e);
        }
    }
}
