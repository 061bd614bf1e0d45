package com.renlaro.app.libraries.channel;

/**
 * Told when the "original size" switch of an ImagePicker pick changes.
 */
public interface ImagePickCheckedListener {
    void onCheck(boolean isChecked);
}
