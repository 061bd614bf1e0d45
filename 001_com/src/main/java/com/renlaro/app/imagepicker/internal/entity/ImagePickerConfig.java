package com.renlaro.app.imagepicker.internal.entity;

import com.renlaro.app.imagepicker.MimeType;

import java.util.Set;

/**
 * The settings of the pick that is running, written by ImagePicker's builder.
 */
public final class ImagePickerConfig {

    private static final ImagePickerConfig INSTANCE = new ImagePickerConfig();

    public Set<MimeType> mimeTypeSet;
    public int maxSelectable = 1;
    public CaptureStrategy captureStrategy;
    public boolean crop;
    public int cropWidth;
    public int cropHeight;
    public int themeId;

    private ImagePickerConfig() {
    }

    public static ImagePickerConfig getInstance() {
        return INSTANCE;
    }

    public static ImagePickerConfig getCleanInstance() {
        INSTANCE.mimeTypeSet = MimeType.ofAll();
        INSTANCE.maxSelectable = 1;
        INSTANCE.captureStrategy = null;
        INSTANCE.crop = false;
        INSTANCE.cropWidth = 0;
        INSTANCE.cropHeight = 0;
        INSTANCE.themeId = 0;
        return INSTANCE;
    }
}
