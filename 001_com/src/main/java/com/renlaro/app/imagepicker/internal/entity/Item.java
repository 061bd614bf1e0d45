package com.renlaro.app.imagepicker.internal.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.LogFacade;

import java.io.File;
import java.net.URLConnection;

/**
 * One picked file (an image or a video) with what the pages read from it: its size in pixels and
 * bytes and, for a video, its duration, rotation and a thumbnail frame.
 */
public class Item {

    private final File file;
    private final boolean video;
    private long size;
    private int width;
    private int height;
    private long duration;
    private int rotate;

    private Item(File file, boolean video) {
        this.file = file;
        this.video = video;
    }

    /**
     * An item of known type and sizes that has no file of its own.
     */
    public static Item make(long id, String mimeType, long size, long duration, int width, int height) {
        Item item = new Item(null, mimeType != null && mimeType.startsWith("video/"));
        item.size = size;
        item.duration = duration;
        item.width = width;
        item.height = height;
        return item;
    }

    public Item(String path) {
        this.file = new File(path);
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        this.video = mime != null && mime.startsWith("video/");
        this.size = file.length();
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                rotate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                LogFacade.warnObject(e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Uri getUri() {
        return file == null ? null : Uri.fromFile(file);
    }

    public boolean isVideo() {
        return video;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public int getRotate(Context context) {
        return rotate;
    }

    /**
     * A video's first frame saved beside it as a PNG (null for an image, or when no frame can be
     * read).
     */
    public String getThumbnailsPath() {
        if (!video || file == null) {
            return null;
        }
        File thumb = new File(file.getParentFile(), file.getName() + "_thumb.png");
        if (thumb.exists()) {
            return thumb.getAbsolutePath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null && BitmapUtils.saveBitmapToFile(frame, thumb, 90, Bitmap.CompressFormat.PNG)) {
                return thumb.getAbsolutePath();
            }
        } catch (Exception e) {
            LogFacade.warnObject(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
