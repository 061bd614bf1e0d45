package com.renlaro.app.libraries.channel;

import android.content.Intent;

/**
 * Receives the result of an ImagePicker pick (read it with ImagePicker.obtainPath...).
 */
public interface ImagePickCallback {
    void OnResult(Intent data);
}
