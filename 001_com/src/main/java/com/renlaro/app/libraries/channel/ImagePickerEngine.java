package com.renlaro.app.libraries.channel;

/**
 * The engine ImagePicker would draw its thumbnails with. The system picker that ImagePicker
 * opens draws its own, so this engine has nothing to do there.
 */
public class ImagePickerEngine {
}
