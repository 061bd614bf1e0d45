/*
 * Provides a callback that is given each File once loading finishes.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;

public interface FileLoader {
    FileLoadCallback getCallback();

    interface FileLoadCallback {
        void onFileLoaded(File file);
    }
}
