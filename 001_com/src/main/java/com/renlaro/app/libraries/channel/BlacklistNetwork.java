/*
 * Sends blacklist operations about another user as asynchronous requests with JSON bodies to
 * relative paths on the NON_CORE host. Each public method fills a JSONObject, and all of them go
 * through postRequest, which turns the network layer's string-coded results into
 * ServiceResultCallback calls. The add and remove calls hand the raw response string straight to
 * the caller. The query and check calls wrap the callback so the body is parsed into a typed
 * result with JsonUtils first.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackCheckResult;
import com.renlaro.app.businessbase.modelapi.user.pojo.BlackListPageResult;

public class BlacklistNetwork implements BlacklistApi {


    @Override
    public void addBlacklist(long userId, ServiceResultCallback callback) {
        JSONObject req = new JSONObject();
        req.put("blackUserId", userId);
        // The callback is raw-typed, so on success it receives the unparsed response string from
        // postRequest.
        postRequest("/client/1/relation.sumbitBlacklist", req, callback);
    }

    @Override
    public void removeBlacklist(long userId, ServiceResultCallback callback) {
        // Uses the same body key as addBlacklist; only the path differs.
        JSONObject req = new JSONObject();
        req.put("blackUserId", userId);
        postRequest("/client/1/relation.cancelBlacklist", req, callback);
    }

    @Override
    public void queryBlacklist(int page, int size, ServiceResultCallback<BlackListPageResult> callback) {
        JSONObject req = new JSONObject();
        req.put("page", page);
        req.put("size", size);

        // The wrapper parses the success string into BlackListPageResult before passing it on,
        // while errors pass through with code and message unchanged.
        postRequest("/client/1/relation.queryBlacklist", req, new ServiceResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(JsonUtils.parseObject(data, BlackListPageResult.class));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void checkInBlacklist(long userId, ServiceResultCallback<BlackCheckResult> callback) {
        JSONObject req = new JSONObject();
        // This check sends the id under targetUserId, unlike the other calls here, which use
        // blackUserId.
        req.put("targetUserId", userId);
        postRequest("/client/1/relation.inBlacklist", req, new ServiceResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(JsonUtils.parseObject(data, BlackCheckResult.class));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void checkBlacklistedByMe(long userId, ServiceResultCallback<BlackCheckResult> callback) {
        JSONObject req = new JSONObject();
        req.put("blackUserId", userId);
        postRequest("/client/1/relation.blacklistByMe", req, new ServiceResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    // Same parse-and-forward pattern as checkInBlacklist, yielding a
                    // BlackCheckResult.
                    callback.onSuccess(JsonUtils.parseObject(data, BlackCheckResult.class));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Bridges string-coded failures to ServiceResultCallback's int codes; a null callback skips both
     * success and failure.
     */
    private <T> void postRequest(String url, JSONObject reqData, ServiceResultCallback<String> callback) {
        // A new request builder is made per call, and path, host and JSON params are all set
        // before the async send.
        HttpClient builder = HttpClient.create();
        builder.setPath(url).setHost(ChannelHost.NON_CORE).setParams(reqData);
        NetClient.getInstance().requestAsync(builder, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String str) {
                if (callback != null) {
                    callback.onSuccess(str);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (callback != null) {
                    // Stays 0 when the code string is not a valid integer, e.g. "404" becomes 404
                    // but "" or "abc" becomes 0; the parse error is logged, not rethrown.
                    int c = 0;
                    try {
                        c = Integer.parseInt(code);
                    } catch (Exception e) {
                        LogFacade.errorObject(e);
                    }
                    callback.onError(c, msg);
                }
            }
        });
    }


}
