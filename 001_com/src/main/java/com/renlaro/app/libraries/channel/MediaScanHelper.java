package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index one file, and tells when that is done.
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface ScanCallback {
        void onComplete();
    }

    private final MediaScannerConnection connection;
    private final String path;
    private final ScanCallback callback;

    public MediaScanHelper(Context context, String path, ScanCallback callback) {
        this.path = path;
        this.callback = callback;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        if (callback != null) {
            callback.onComplete();
        }
    }
}
