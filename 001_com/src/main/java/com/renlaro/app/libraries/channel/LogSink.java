package com.renlaro.app.libraries.channel;

import android.util.Pair;

import java.util.List;

/**
 * A source of buffered log lines (time, text) that the release log collection drains.
 */
public interface LogSink {
    void drainTo(List<Pair<Long, String>> collection);

    void setMaxSize(int maxSize);

    String getSourceName();
}
