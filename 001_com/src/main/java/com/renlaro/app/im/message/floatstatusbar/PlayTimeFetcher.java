/*
 * Returns play times for a game's users and asks the server only for users missing from a cache
 * that lives as long as the fetcher. The uncached ids are joined into one comma-separated request
 * parameter. Each reply entry is parsed into a PlayTime and merged into the cache. The callback
 * then receives a read-only view of the whole cache, which can include users from earlier calls.
 */
package com.renlaro.app.im.message.floatstatusbar;

import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.NetClient;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class PlayTimeFetcher {

    /**
     * Keyed by user id. Entries are only ever added, so a user fetched once is not requested again
     * by this instance.
     */
    private final HashMap<String, PlayTime> playTimeCache = new HashMap<>();

    public void fetchPlayTimes(int gameId, List<String> userIds, ValueCallback<Map<String, PlayTime>> callback) {

        // comma-separated ids of users not yet cached
        Optional<String> stringNotCached = userIds.stream()
                .filter(this::isNotCached)
                .reduce(PlayTimeFetcher::joinIds);

        // Empty when userIds is empty or every id is cached, and then no request is made; for ids
        // a, b, c with b cached, the value is "a,c".
        if (stringNotCached.isPresent()) {
                HttpClient builder = HttpClient.create()
                        .setApiPath("/client/1/user.queryGameOnlineByUserIds")
                        .setHost(ChannelHost.CORE)
                        .addParam("gameId", gameId)
                        .addStringParam("userIds", stringNotCached.get());

                NetClient.getInstance().requestAsync(builder, new DataResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        // Each top-level key is taken as a user id; an entry that fails to convert
                        // is logged and skipped, so the remaining entries still reach the cache.
                        for (String id: data.keySet()) {
                            try {
                                playTimeCache.put(id, data.getObject(id, PlayTime.class));
                            } catch (Exception e) {
                                LogFacade.warnObject(e);
                            }
                        }

                        // Collections.unmodifiableMap returns a live view, so later writes to the
                        // cache show through it.
                        callback.onReceiveValue(Collections.unmodifiableMap(playTimeCache));
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // On failure the caller still gets its callback, with whatever the cache
                        // already held.
                        callback.onReceiveValue(Collections.unmodifiableMap(playTimeCache));
                    }
                });
        } else {
            callback.onReceiveValue(Collections.unmodifiableMap(playTimeCache));
        }
    }

    private boolean isNotCached(String userId) {
            return !playTimeCache.containsKey(userId);
    }

    private static String joinIds(String a, String b) { return a + "," + b; }

}
