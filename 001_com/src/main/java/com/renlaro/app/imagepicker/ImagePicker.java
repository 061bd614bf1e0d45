package com.renlaro.app.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renlaro.app.imagepicker.internal.entity.CaptureStrategy;
import com.renlaro.app.imagepicker.internal.entity.ImagePickerConfig;
import com.renlaro.app.imagepicker.internal.entity.Item;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.ImagePickCallback;
import com.renlaro.app.libraries.channel.ImagePickCheckedListener;
import com.renlaro.app.libraries.channel.ImagePickSelectedListener;
import com.renlaro.app.libraries.channel.ImagePickerEngine;
import com.renlaro.app.libraries.channel.LogFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picks images or videos with the system's document picker and hands the picked files (copied
 * into the app's cache, cut to the crop size when one is set) to an {@link ImagePickCallback}.
 * <pre>ImagePicker.from(fragment).mimeTypes(MimeType.ofImage(), false).maxSelectable(1)
 *     .setResultCallback(cb).requestCode(255);</pre>
 */
public final class ImagePicker {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final String TAG = "image_picker_host";

    private final FragmentManager fragmentManager;
    private final ImagePickerConfig config;
    private ImagePickCallback callback;

    private ImagePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.config = ImagePickerConfig.getCleanInstance();
    }

    public static ImagePicker from(Fragment fragment) {
        return new ImagePicker(fragment.getChildFragmentManager());
    }

    public static ImagePicker from(FragmentActivity activity) {
        return new ImagePicker(activity.getSupportFragmentManager());
    }

    /**
     * The types offered. mediaTypeExclusive (one kind per pick) has no effect with the system
     * picker.
     */
    public ImagePicker mimeTypes(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        config.mimeTypeSet = mimeTypes;
        return this;
    }

    public ImagePicker maxSelectable(int maxSelectable) {
        config.maxSelectable = maxSelectable;
        return this;
    }

    public ImagePicker captureStrategy(CaptureStrategy captureStrategy) {
        config.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * Cuts each picked image to its centre square (or the given ratio) at width x height pixels.
     */
    public ImagePicker cropSize(boolean crop, int width, int height) {
        config.crop = crop;
        config.cropWidth = width;
        config.cropHeight = height;
        return this;
    }

    // The system picker draws its own grid: counters, thumbnail scale, the thumbnail engine,
    // single media type and preview are its choice.
    public ImagePicker countable(boolean countable) {
        return this;
    }

    public ImagePicker showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public ImagePicker thumbnailScale(float scale) {
        return this;
    }

    public ImagePicker imageEngine(ImagePickerEngine engine) {
        return this;
    }

    public ImagePicker showPreview(boolean showPreview) {
        return this;
    }

    public ImagePicker capture(boolean enable) {
        return this;
    }

    public ImagePicker restrictOrientation(int orientation) {
        return this;
    }

    public ImagePicker originalEnable(boolean enable) {
        return this;
    }

    public ImagePicker maxOriginalSize(int size) {
        return this;
    }

    public ImagePicker autoHideToolbarOnSingleTap(boolean enable) {
        return this;
    }

    public ImagePicker setOnSelectedListener(ImagePickSelectedListener listener) {
        return this;
    }

    public ImagePicker setOnCheckedListener(ImagePickCheckedListener listener) {
        return this;
    }

    public ImagePicker setResultCallback(ImagePickCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Opens the picker; the result goes to the callback (nothing is reported on cancel).
     */
    public void requestCode(int requestCode) {
        HostFragment host = (HostFragment) fragmentManager.findFragmentByTag(TAG);
        if (host == null) {
            host = new HostFragment();
            fragmentManager.beginTransaction().add(host, TAG).commitNowAllowingStateLoss();
        }
        host.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : config.mimeTypeSet) {
            types.add(type.toString());
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.maxSelectable > 1);
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * The first picked file's path, or null.
     */
    public static String obtainPath(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null || paths.isEmpty() ? null : paths.get(0);
    }

    /**
     * Every picked file's path (empty when nothing was picked).
     */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<String>() : paths;
    }

    /**
     * Every picked file, in the order of obtainPathResult.
     */
    public static List<Item> obtainItemResult(Intent data) {
        List<Item> items = new ArrayList<>();
        for (String path : obtainPathResult(data)) {
            items.add(new Item(path));
        }
        return items;
    }

    /**
     * Copies a picked document into the cache (cut to the crop size when set) and gives its path.
     */
    static String copyToCache(Context context, Uri uri, int index, ImagePickerConfig config) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        File dir = new File(context.getCacheDir(), "image_picker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index);
        if (config.crop && config.cropWidth > 0 && config.cropHeight > 0) {
            Bitmap source;
            try (InputStream in = resolver.openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            // The centre part of the source with the crop's aspect ratio, scaled to the crop size.
            float ratio = (float) config.cropWidth / config.cropHeight;
            int w = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int h = Math.min(source.getHeight(), Math.round(w / ratio));
            Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(cut, config.cropWidth, config.cropHeight, true);
            file = new File(dir, file.getName() + ".png");
            BitmapUtils.saveBitmapToFile(scaled, file, 100, Bitmap.CompressFormat.PNG);
            return file.getAbsolutePath();
        }
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Starts the system picker and turns its answer into file paths for the callback.
     */
    public static class HostFragment extends Fragment {
        ImagePickCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != android.app.Activity.RESULT_OK || data == null || callback == null) {
                return;
            }
            ArrayList<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            ImagePickerConfig config = ImagePickerConfig.getInstance();
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < uris.size() && i < config.maxSelectable; i++) {
                try {
                    paths.add(copyToCache(getContext(), uris.get(i), i, config));
                } catch (Exception e) {
                    LogFacade.errorObject(e);
                }
            }
            if (paths.isEmpty()) {
                return;
            }
            Intent result = new Intent();
            result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
            callback.OnResult(result);
        }
    }
}
