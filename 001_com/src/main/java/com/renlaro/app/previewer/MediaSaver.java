/*
 * Saves images to the shared Pictures directory on AppTaskExecutor's background executor and
 * reports through SaveCallback on the main thread. saveBitmap inserts into MediaStore and falls
 * back to writing a PNG file. saveFromUrl downloads to a file named from the url. Both then call
 * scanMedia to have the system media scanner index the result.
 */
package com.renlaro.app.previewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.FileDownloader;
import com.renlaro.app.libraries.channel.MediaScanHelper;
import com.renlaro.app.libraries.channel.FileDigestUtils;
import com.renlaro.app.libraries.channel.UriUtils;

import java.io.File;

public class MediaSaver {

    /**
     * Callbacks are posted to the main thread, and a null callback is skipped.
     */
    public interface SaveCallback {
        void onSaved(String absolutePath);

        void onError();
    }

    public static void saveBitmap(final Context context, final Bitmap bitmap, final SaveCallback callback) {
        // A null bitmap fails at once without using the executor.
        if (bitmap == null) {
            AppTaskExecutor.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
            return;
        }
        AppTaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // An insertion failure is swallowed and treated like an empty result, which
                    // takes the file fallback below.
                    path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "" + bitmap.hashCode(), "");
                } catch (Exception e) {

                }
                final String savedPath;
                if (TextUtils.isEmpty(path)) {
                    // The fallback writes a full-quality PNG named by the bitmap's hash code, e.g.
                    // Pictures/12345.png.
                    savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + bitmap.hashCode() + ".png";
                    BitmapUtils.saveBitmapToPath(bitmap, savedPath, 100, Bitmap.CompressFormat.PNG);
                } else {
                    // A successful insert returns a URI string, turned here into a file path for
                    // the scan and the callback.
                    savedPath = UriUtils.getFilePath(context, Uri.parse(path));
                }

                scanMedia(context, savedPath);
                AppTaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSaved(savedPath);
                        }
                    }
                });
            }
        });
    }

    public static void saveFromUrl(final Context context, final String url, final boolean isGif, final SaveCallback callback) {

        AppTaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same path is rebuilt for the download, the scan and the callback; it
                    // depends only on url and isGif, so all three match.
                    FileDownloader.downloadToPath(url, buildFilePath(url, isGif), new FileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(long done, long total) {

                        }
                    });
                    scanMedia(context, buildFilePath(url, isGif));
                    AppTaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSaved(buildFilePath(url, isGif));
                            }
                        }
                    });
                } catch (Exception e) {
                    AppTaskExecutor.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    });
                }
            }
        });
    }

    private static void scanMedia(final Context context, String path) {
        new MediaScanHelper(context, path, new MediaScanHelper.ScanCallback() {

            @Override
            public void onComplete() {

            }
        });
        // On KITKAT and later a scan broadcast names the file; before that a media-mounted
        // broadcast covers external storage; the Pictures directory scan below runs in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The check is strictly above N, so API 24 still uses a file URI and API 25 or later a
            // FileProvider URI with authority package name plus ".file.path.share".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", new File(path));
                mediaScanIntent.setData(uriForFile);
            } else {
                Uri fileUri = Uri.fromFile(new File(path));
                mediaScanIntent.setData(fileUri);
            }
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/"},
                null, null);
    }

    /**
     * The Pictures path plus the url's MD5 and .gif or .png, so saving the same url again targets
     * the same file.
     */
    private static String buildFilePath(String url, boolean isGif) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" +
                FileDigestUtils.md5(url) + (isGif ? ".gif" : ".png");
    }
}
