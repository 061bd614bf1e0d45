package com.renlaro.app.libraries.channel;

public interface LogCallback3 {
    void onLog(int level, String message, @android.support.annotation.Nullable Throwable throwable);
}
