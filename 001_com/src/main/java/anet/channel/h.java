package anet.channel;

import anet.channel.statist.RequestStatistic;

import com.renlaro.app.libraries.channel.DataChunk;

import java.util.List;
import java.util.Map;

/**
 * Response callback
 */
public interface h {
    /**
     * Head received
     *
     * @param httpCode http code
     * @param meta     http meta
     */
    void onResponseCode(int httpCode, Map<String, List<String>> meta);

    /**
     * Body data received
     *
     * @param responseBody http body
     * @param isCompleted  if completed
     */
    void onDataReceive(DataChunk responseBody, boolean isCompleted);

    /**
     * Request finished
     *
     * @param code       error code
     * @param msg        detail msg
     * @param statistics request statistics
     */
    void onFinish(int code, String msg, RequestStatistic statistics);
}
