/*
 * Process-wide singleton that fetches ad lists from the server, publishes and cancels ads, and
 * relays pushed new-ad commands to one listener per serving point. Server contents arrive as JSON
 * strings, and parseContent picks the concrete AdsContent subclass from the "type" field. Contents
 * passed to cacheContent are remembered, and both loadNextAd and push delivery skip any content
 * already cached. The push command is registered when the first listener is added and unregistered
 * when the map becomes empty.
 */
package com.renlaro.app.libraries.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.model.socialgroup.MsgInfo;
import com.renlaro.app.model.socialgroup.ServingPointInfo;
import com.renlaro.app.socialgroup.ads.model.entity.AdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.ChannelAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.MessageAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.RoomAdsContent;
import com.renlaro.app.socialgroup.ads.model.entity.ToolAdsContent;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.PushCommandHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsManager implements PushCommandHandler {

    private final static String CMD_CHANNEL_GAME_ROOM_ADS_NEW = "cmd_channel_ad_content_new";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AdsManager instance;
    /**
     * Ads already handed out, matched by AdsContent.equals; nothing in this class removes entries,
     * so the list only grows.
     */
    private final List<AdsContent> cachedContents = new ArrayList<>();
    /**
     * Keyed by ServingPointInfo equality, with one listener per serving point; whether the map is
     * empty decides whether the push command is registered.
     */
    private final Map<ServingPointInfo, AdsListener> listeners = new HashMap<>();

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private AdsManager() {
    }

    public void loadAdsList(long servingPointId, int servingPointType, final DataResultCallback<List<AdsContent>> callback) {
        HttpClient.create().setHost(ChannelHost.CORE).setPath("/client/1/ad.list").put("servingPointId", servingPointId)
                .put("servingPointType", servingPointType).execute(new DataResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // "contents" is a JSON array of JSON strings, each parsed on its own. A
                        // null array gives an empty list and unparseable items are dropped, so the
                        // callback gets a shorter list rather than a failure.
                        List<String> contents = JsonUtils.parseList(data.getString("contents"), String.class);
                        List<AdsContent> ads = new ArrayList<>();
                        if (contents != null) {
                            for (String item : contents) {
                                AdsContent adsContent = parseContent(item);
                                if (adsContent != null) {
                                    ads.add(adsContent);
                                }
                            }
                        }
                        callback.onSuccess(ads);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        callback.onFailure(errorCode, errorMessage);
                    }
                });
    }

    /**
     * Fetches the whole list and returns the first ad not yet cached, or null when the list is
     * empty or every ad is cached. It does not cache the result itself, so the same ad comes back
     * until a caller passes it to cacheContent.
     */
    public void loadNextAd(ServingPointInfo servingPointInfo, final DataResultCallback<AdsContent> callback) {
        loadAdsList(servingPointInfo.servingPointId, servingPointInfo.servingPointType, new DataResultCallback<List<AdsContent>>() {
            @Override
            public void onSuccess(List<AdsContent> data) {
                for (AdsContent adsContent : data) {
                    if (!isCached(adsContent)) {
                        callback.onSuccess(adsContent);
                        return;
                    }
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                callback.onFailure(errorCode, errorMessage);
            }
        });
    }

    public void publishAd(ServingPointInfo servingPointInfo, MsgInfo message, DataResultCallback<JSONObject> callback) {
        HttpClient.create().setHost(ChannelHost.CORE).setPath("/client/1/ad.publish").put("servingPointId", servingPointInfo.servingPointId)
                .put("servingPointType", servingPointInfo.servingPointType).put("servingContentType", message.servingContentType)
                .putString("servingContent", message.servingContent).execute(callback);
    }

    public void cancelAd(long servingPointId, int servingPointType, long adContentId, DataResultCallback<JSONObject> callback) {
        HttpClient.create().setHost(ChannelHost.CORE).setPath("/client/1/ad.cancel").put("servingPointId", servingPointId)
                .put("servingPointType", servingPointType).put("adContentId", adContentId).execute(callback);
    }

    public void cacheContent(AdsContent adsContent) {
        if (!cachedContents.contains(adsContent)) {
            cachedContents.add(adsContent);
        }
    }

    /**
     * The push command is registered only when going from zero listeners to one. A second listener
     * for an equal serving point is ignored, and the first one stays.
     */
    public void addListener(ServingPointInfo servingPointInfo, AdsListener listener) {
        synchronized (listeners) {
            if (listeners.size() == 0) {
                MessageCenter.getInstance().registerPushCommand(CMD_CHANNEL_GAME_ROOM_ADS_NEW, this);
            }

            if (!listeners.containsKey(servingPointInfo)) {
                listeners.put(servingPointInfo, listener);
            }
        }
    }

    public void removeListener(ServingPointInfo servingPointInfo, AdsListener listener) {
        synchronized (listeners) {
            if (listeners.containsKey(servingPointInfo)) {
                // The two-argument remove drops the entry only if it maps to this same listener,
                // so passing a different listener leaves the entry in place.
                listeners.remove(servingPointInfo, listener);
            }
            // Checked even when nothing was removed, so calling this on an empty map also
            // unregisters the push command.
            if (listeners.size() == 0) {
                MessageCenter.getInstance().unregisterPushCommand(this);
            }
        }
    }

    private boolean isCached(AdsContent adsContent) {
        // Null counts as cached, so content that failed to parse is never returned or delivered.
        if (adsContent == null) {
            return true;
        } else {
            return cachedContents.contains(adsContent);
        }
    }

    private AdsContent parseContent(String json) {
        if (json == null) {
            return null;
        } else {
            JSONObject object = JSON.parseObject(json);
            // Content without a numeric "type" is dropped. Types 1 to 4 map to room, channel,
            // message and tool ads, and any other value falls back to plain AdsContent.
            if (object != null && object.getInteger("type") != null) {
                switch (object.getIntValue("type")) {
                    case 1:
                        return JsonUtils.parseObject(json, RoomAdsContent.class);
                    case 2:
                        return JsonUtils.parseObject(json, ChannelAdsContent.class);
                    case 3:
                        return JsonUtils.parseObject(json, MessageAdsContent.class);
                    case 4:
                        return JsonUtils.parseObject(json, ToolAdsContent.class);
                    default:
                        return JsonUtils.parseObject(json, AdsContent.class);
                }
            } else {
                return null;
            }
        }
    }

    @Override
    public void onPushCommand(String command, Object data) {
        if (CMD_CHANNEL_GAME_ROOM_ADS_NEW.equals(command)) {
            ServingPointInfo servingPoint = new ServingPointInfo();
            // The payload is a JSON string whose "adContentBO" object carries the ad. Its
            // servingPointId and servingPointType build a key that is compared by equals with each
            // listener's key.
            JSONObject json = JSON.parseObject((String) data);
            JSONObject ad = json.getJSONObject("adContentBO");
            servingPoint.servingPointId = ad.getLongValue("servingPointId");
            servingPoint.servingPointType = ad.getIntValue("servingPointType");
            for (Map.Entry<ServingPointInfo, AdsListener> entry : listeners.entrySet()) {
                if (entry.getKey().equals(servingPoint)) {
                    // The ad is parsed inside the loop, once for each matching entry, and only
                    // uncached content reaches the listener.
                    AdsContent content = parseContent(ad.toJSONString());
                    if (!isCached(content)) {
                        entry.getValue().onAdsContent(content);
                    }
                }
            }
        }
    }

    @Override
    public Class getCommandDataClass(String command) {
        // Returns null for every command, and onPushCommand casts the data to String itself.
        return null;
    }

    public interface AdsListener {
        void onAdsContent(AdsContent adsContent);
    }

}
