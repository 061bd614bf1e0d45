package com.renlaro.app.libraries.channel;

import cn.gardero.oss.sdk.ClientException;
import cn.gardero.oss.sdk.ServiceException;

/**
 * End of one object upload: its result, or the client or service failure.
 */
public interface UploadCompletedCallback<R, T> {
    void onSuccess(R request, T result);

    void onFailure(R request, ClientException clientException, ServiceException serviceException);
}
