package com.renlaro.app.libraries.channel;

/**
 * Told by a detail page when it is done, so its host closes it.
 */
public interface DetailRefreshListener {

    void closeDetail();
}
