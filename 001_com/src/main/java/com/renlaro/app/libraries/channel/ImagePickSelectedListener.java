package com.renlaro.app.libraries.channel;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Told when the selection in an ImagePicker pick changes.
 */
public interface ImagePickSelectedListener {
    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
