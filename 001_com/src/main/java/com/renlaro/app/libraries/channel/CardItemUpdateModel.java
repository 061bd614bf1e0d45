/*
 * Visible home items set through setVisibleItems or appendVisibleItems drive a self-rescheduling
 * poll. Each MSG_POLL gathers distinct game, group and room ids, sends them in requestMainPage,
 * and queues the next poll after CardUpdateConfig's interval. A successful reply is kept in
 * cardInfo, and a MSG_REFRESH then runs dispatchCardUpdates, which walks the registered live, game
 * and index cards and posts EventRegistry events per card and per danmaku entry. Parsed danmaku
 * lists are cached per group in danmakuByGroup, and the recall listener flags entries there so
 * later dispatches skip them.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.gardero.hradapter.model.TypedItem;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageTextData;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.index.model.entity.CardItemNewInfo;
import com.renlaro.app.index.model.entity.CommunityCardItem;
import com.renlaro.app.index.model.entity.GameCardItem;
import com.renlaro.app.index.model.entity.IndexItem;
import com.renlaro.app.index.model.entity.LiveCardItem;
import com.renlaro.messageapi.MessageCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton background thread that polls live data for visible home cards and turns the reply into
 * per-card events. Card lists are changed on this thread through handler messages, or cleared by
 * clearCards on the calling thread, each under its own lock.
 */
public class CardItemUpdateModel extends HandlerThread {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * destroy sets it back to null so a later getInstance builds and starts a new thread.
     */
    private static volatile CardItemUpdateModel instance;

    /**
     * Latest successful poll reply, set in the request callback and read by MSG_REFRESH; a poll
     * run with no visible items sets it to null, after which refreshes dispatch nothing until a
     * new reply arrives.
     */
    private CardItemNewInfo cardInfo;

    /**
     * Looks up the recalled message id in every cached danmaku list, flags the matching entry as
     * cancelled, and posts a recall event carrying the entry and the message id.
     */
    private MessageListener recallListener = new MessageListenerAdapter() {
        @Override
        public void onRecallMessage(int chatType, MessageInfo message) {
            // Matching is by message id only, so a recall without an id cannot be matched and is
            // ignored.
            if (message == null || TextUtils.isEmpty(message.getMessageId())) return;
            //查询撤回的message对象
            for (Map.Entry<Long, List<CardItemNewInfo.RoomDanmakuInfo>> entry : danmakuByGroup.entrySet()) {
                for (CardItemNewInfo.RoomDanmakuInfo info : entry.getValue()) {
                    if (!TextUtils.isEmpty(info.msgId) && info.msgId.equals(message.getMessageId())) {
                        // The flag is set on the cached object itself, so it persists for every
                        // later dispatch that reuses this group's cached list.
                        info.cancel = 1;
                        Bundle bundle = new BundleBuilder()
                                .putSerializable("data", info)
                                .putString("message_id", message.getMessageId())
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_RECALL_DAMAKU_DATA", bundle);
                        // Leaves only the current group's list; other groups are still scanned, so
                        // an id cached under two groups is flagged in both.
                        break;
                    }
                }
            }
        }
    };

    /**
     * Message codes for the handler below; MSG_POLL re-posts itself, MSG_REFRESH re-dispatches
     * cardInfo, and each ADD/REMOVE pair changes one card list.
     */
    private final int MSG_POLL = 0;

    private final int MSG_REFRESH = 1;

    private final int MSG_ADD_LIVE = 2;

    private final int MSG_REMOVE_LIVE = 3;

    private final int MSG_ADD_GAME = 4;

    private final int MSG_REMOVE_GAME = 5;

    private final int MSG_ADD_INDEX = 6;

    private final int MSG_REMOVE_INDEX = 7;

    /**
     * Registered cards that receive events; each list is guarded by its own monitor because
     * add/remove checks and clearCards read or change it from the caller's thread.
     */
    private final List<LiveCardItem> liveCards;

    private final List<GameCardItem> gameCards;

    private final List<IndexItem> indexCards;

    /**
     * Copy-on-write because callers change it in setVisibleItems and appendVisibleItems while
     * MSG_POLL iterates it on the handler thread; each iteration works on a snapshot.
     */
    private final List<IndexItem> visibleItems;

    /**
     * Keyed by group id; this class only ever puts entries, so once a group's danmaku list is
     * parsed, later replies for that group are not parsed again.
     */
    private final Map<Long, List<CardItemNewInfo.RoomDanmakuInfo>> danmakuByGroup;

    private final Handler handler;

    private CardItemUpdateModel() {
        super("CardItemUpdataModel");
        // start must come before getLooper below: on a HandlerThread that has not started,
        // getLooper returns null.
        start();
        MessageCenter.getInstance().getConversationStore().addCallback(recallListener);
        liveCards = new ArrayList<>();
        gameCards = new ArrayList<>();
        indexCards = new ArrayList<>();
        visibleItems = new CopyOnWriteArrayList<>();
        danmakuByGroup = new HashMap<>();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_POLL:
                        // Ids are deduplicated as they are joined: a visible live card (game 7,
                        // group 5, room 3) and a community card (game 7, group 5) give gameIds
                        // "7", groupIds "5" and roomIds "3".
                        if (visibleItems.size() > 0) {
                            String gameIds = "";
                            String groupIds = "";
                            String roomIds = "";
                            final List<Long> gameIdList = new ArrayList<>();
                            final List<Long> groupIdList = new ArrayList<>();
                            final List<Long> roomIdList = new ArrayList<>();
                            for (IndexItem item : visibleItems) {
                                if (!gameIdList.contains(item.gameId)) {
                                    gameIdList.add(item.gameId);
                                    gameIds = gameIds + item.gameId + ",";
                                }
                                if (item instanceof LiveCardItem) {
                                    LiveCardItem liveItem = (LiveCardItem) item;
                                    // Group ids of zero or below are left out of the request,
                                    // while room ids are added whatever their value.
                                    if (liveItem.groupId > 0 && !groupIdList.contains(liveItem.groupId)) {
                                        groupIdList.add(liveItem.groupId);
                                        groupIds = groupIds + liveItem.groupId + ",";
                                    }
                                    if (!roomIdList.contains(liveItem.roomId)) {
                                        roomIdList.add(liveItem.roomId);
                                        roomIds = roomIds + liveItem.roomId + ",";
                                    }
                                }
                                if (item instanceof CommunityCardItem) {
                                    CommunityCardItem communityItem = (CommunityCardItem) item;
                                    if (communityItem.groupId > 0 && !groupIdList.contains(communityItem.groupId)) {
                                        groupIdList.add(communityItem.groupId);
                                        groupIds = groupIds + communityItem.groupId + ",";
                                    }
                                }
                            }
                            // Strips the trailing comma; an empty string, such as roomIds when no
                            // live card is visible, is sent unchanged.
                            if (!TextUtils.isEmpty(gameIds)) {
                                gameIds = gameIds.substring(0, gameIds.length() - 1);
                            }
                            if (!TextUtils.isEmpty(groupIds)) {
                                groupIds = groupIds.substring(0, groupIds.length() - 1);
                            }
                            if (!TextUtils.isEmpty(roomIds)) {
                                roomIds = roomIds.substring(0, roomIds.length() - 1);
                            }
                            requestMainPage(gameIds, groupIds, roomIds);
                        } else {
                            // With nothing visible no request is sent and the old reply is
                            // dropped.
                            cardInfo = null;
                        }
                        // Runs on every poll, visible or not, so the chain continues until the
                        // pending poll is removed or the thread quits; set/appendVisibleItems
                        // remove it first so only one poll is queued.
                        sendEmptyMessageDelayed(MSG_POLL, CardUpdateConfig.getUpdateInterval());
                        break;
                    case MSG_REFRESH:
                        // Re-dispatches the stored reply; queued after a new reply and after a
                        // card is added, so a new card gets current data without waiting for the
                        // next poll.
                        dispatchCardUpdates(cardInfo);
                        break;
                    case MSG_ADD_LIVE:
                        synchronized (liveCards) {
                            // Repeats the caller's contains check, since two add calls can queue
                            // two messages before either runs; only the first one adds the item.
                            if (!liveCards.contains(msg.obj)) {
                                // Removing a pending refresh before sending one collapses several
                                // quick adds into a single dispatch.
                                handler.removeMessages(MSG_REFRESH);
                                liveCards.add((LiveCardItem) msg.obj);
                                handler.sendEmptyMessage(MSG_REFRESH);
                            }
                        }
                        break;
                    case MSG_REMOVE_LIVE:
                        synchronized (liveCards) {
                            for (Iterator<LiveCardItem> iterator = liveCards.iterator(); iterator.hasNext(); ) {
                                // Removes every element equal to the item, not only the first one.
                                if (iterator.next().equals(msg.obj)) {
                                    iterator.remove();
                                }
                            }
                        }
                        break;
                    case MSG_ADD_GAME:
                        synchronized (gameCards) {
                            if (!gameCards.contains(msg.obj)) {
                                handler.removeMessages(MSG_REFRESH);
                                gameCards.add((GameCardItem) msg.obj);
                                handler.sendEmptyMessage(MSG_REFRESH);
                            }
                        }
                        break;
                    case MSG_REMOVE_GAME:
                        synchronized (gameCards) {
                            for (Iterator<GameCardItem> iterator = gameCards.iterator(); iterator.hasNext(); ) {
                                if (iterator.next().equals(msg.obj)) {
                                    iterator.remove();
                                }
                            }
                        }
                        break;
                    case MSG_ADD_INDEX:
                        synchronized (indexCards) {
                            if (!indexCards.contains(msg.obj)) {
                                handler.removeMessages(MSG_REFRESH);
                                indexCards.add((IndexItem) msg.obj);
                                handler.sendEmptyMessage(MSG_REFRESH);
                            }
                        }
                        break;
                    case MSG_REMOVE_INDEX:
                        synchronized (indexCards) {
                            for (Iterator<IndexItem> iterator = indexCards.iterator(); iterator.hasNext(); ) {
                                if (iterator.next().equals(msg.obj)) {
                                    iterator.remove();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static CardItemUpdateModel getInstance() {
        // The unsynchronized check skips locking once built; the check inside the lock stops two
        // racing callers from creating two threads.
        if (instance == null) {
            synchronized (CardItemUpdateModel.class) {
                if (instance == null) {
                    instance = new CardItemUpdateModel();
                }
            }
        }
        return instance;
    }

    /**
     * The add only happens later on the handler thread, which checks contains again under the same
     * lock.
     */
    public void addLiveCard(LiveCardItem item) {
        synchronized (liveCards) {
            if (!liveCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_ADD_LIVE, item));
            }
        }
    }

    public void addGameCard(GameCardItem item) {
        synchronized (gameCards) {
            if (!gameCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_ADD_GAME, item));
            }
        }
    }

    public void addIndexItem(IndexItem item) {
        synchronized (indexCards) {
            if (!indexCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_ADD_INDEX, item));
            }
        }
    }

    /**
     * A removal is queued only if the item is already in the list, so a remove issued while its
     * add message is still queued does not remove it.
     */
    public void removeLiveCard(LiveCardItem item) {
        synchronized (liveCards) {
            if (liveCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_REMOVE_LIVE, item));
            }
        }
    }

    public void removeGameCard(GameCardItem item) {
        synchronized (gameCards) {
            if (gameCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_REMOVE_GAME, item));
            }
        }
    }

    public void removeIndexItem(IndexItem item) {
        synchronized (indexCards) {
            if (indexCards.contains(item)) {
                handler.sendMessage(handler.obtainMessage(MSG_REMOVE_INDEX, item));
            }
        }
    }

    /**
     * Clears on the calling thread rather than through the handler, so add messages already queued
     * can still add cards afterwards; visibleItems, cardInfo and the danmaku cache are left as
     * they are.
     */
    public void clearCards() {
        synchronized (liveCards) {
            liveCards.clear();
        }
        synchronized (gameCards) {
            gameCards.clear();
        }
        synchronized (indexCards) {
            indexCards.clear();
        }
    }

    public void destroy() {
        clearCards();
        MessageCenter.getInstance().getConversationStore().removeCallback(recallListener);
        // quitSafely still delivers messages already due but drops delayed ones, such as the next
        // scheduled poll.
        quitSafely();
        instance = null;
    }

    /**
     * Queries the non-core host with the three comma-joined id strings; the failure callback
     * leaves cardInfo unchanged, so later refreshes keep using the previous reply.
     */
    private void requestMainPage(String gameIds, String groupIds, String roomIds) {
        HttpClient builder = HttpClient.create();
        builder.setPath("/client/1/poll.queryMainPage");
        builder.setHost(ChannelHost.NON_CORE);
        builder.addStringParam("gameIds", gameIds);
        builder.addStringParam("groupIds", groupIds);
        builder.addStringParam("roomIds", roomIds);

        builder.execute(new DataResultCallback<CardItemNewInfo>() {
            @Override
            public void onSuccess(CardItemNewInfo data) {
                cardInfo = data;
                // Drops any refresh still pending so one dispatch follows each reply.
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessage(MSG_REFRESH);
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }

    private void dispatchCardUpdates(CardItemNewInfo info) {
        // Null before the first successful reply and after a poll with no visible items.
        if (info == null) {
            return;
        }

        synchronized (liveCards) {
            if (liveCards.size() > 0) {
                for (LiveCardItem item : liveCards) {
                    // Reply maps are keyed by ids as strings, so each numeric id goes through
                    // String.valueOf before lookup.
                    if (info.groupInfos != null && info.groupInfos.containsKey(String.valueOf(item.groupId))) {
                        int index;
                        List<CardItemNewInfo.RoomDanmakuInfo> list;
                        // A cached list takes priority over the reply, so a group's danmaku come
                        // from the first reply that contained it.
                        if (danmakuByGroup.containsKey(item.groupId)) {
                            list = danmakuByGroup.get(item.groupId);
                        } else {
                            list = JSON.parseArray(info.groupInfos.getObject(String.valueOf(item.groupId), String.class), CardItemNewInfo.RoomDanmakuInfo.class);
                            danmakuByGroup.put(item.groupId, list);
                        }
                        // index counts only posted entries: for entries [empty, "hi", recalled,
                        // "yo"] the two events carry message_id 0 and 1.
                        index = 0;
                        for (CardItemNewInfo.RoomDanmakuInfo dinfo : list) {
                            MessageTextData textData = JsonUtils.parseObject(dinfo.content, MessageTextData.class);
                            // Entries with empty parsed text, or flagged by the recall listener,
                            // are skipped and do not advance index.
                            if (TextUtils.isEmpty(textData.content) || dinfo.isCancel()) {
                                continue;
                            } else {
                                Bundle bundle = new BundleBuilder()
                                        .putSerializable("data", dinfo)
                                        .putInt("message_id", index)
                                        .putLong("roomId", item.roomId)
                                        .getBundle();
                                EventRegistry.getInstance().sendEvent("ACTION_UPDATA_LIVECARD_DANMAKU_DATA", bundle);
                                index++;
                            }
                        }
                    }

                    // Every live card gets a player-count event; without game data for its id the
                    // bundle carries only gameId and roomId.
                    if (info.gameInfos != null && info.gameInfos.containsKey(String.valueOf(item.gameId))) {
                        CardItemNewInfo.GameInfo gameInfo = JsonUtils.parseObject(info.gameInfos.getObject(String.valueOf(item.gameId), String.class), CardItemNewInfo.GameInfo.class);
                        if (info.roomInfos != null && info.roomInfos.containsKey(String.valueOf(item.roomId))) {
                            CardItemNewInfo.GamePlayerNum num = JsonUtils.parseObject(info.roomInfos.getObject(String.valueOf(item.roomId), String.class), CardItemNewInfo.GamePlayerNum.class);
                            // Room data, when present, overrides the player count parsed from the
                            // game data.
                            gameInfo.gamePlayingNum = num.gamePlayingNum;
                        }
                        Bundle bundle = new BundleBuilder()
                                .putSerializable("data", gameInfo)
                                .putLong("gameId", item.gameId)
                                .putLong("roomId", item.roomId)
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_LIVECARD_PLAYINGUSER_DATA", bundle);
                    } else {
                        Bundle bundle = new BundleBuilder()
                                .putLong("gameId", item.gameId)
                                .putLong("roomId", item.roomId)
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_LIVECARD_PLAYINGUSER_DATA", bundle);
                    }
                }
            }
        }
        synchronized (gameCards) {
            if (gameCards.size() > 0) {
                for (GameCardItem item : gameCards) {
                    // Each game card gets a data event, with the parsed game info only when the
                    // reply has its game id.
                    if (info.gameInfos != null && info.gameInfos.containsKey(String.valueOf(item.gameId))) {
                        CardItemNewInfo.GameInfo gameInfo = JsonUtils.parseObject(info.gameInfos.getObject(String.valueOf(item.gameId), String.class), CardItemNewInfo.GameInfo.class);
                        Bundle bundle = new BundleBuilder()
                                .putSerializable("data", gameInfo)
                                .putLong("gameId", item.gameId)
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_GAMECARD_DATA", bundle);
                    } else {
                        Bundle bundle = new BundleBuilder()
                                .putLong("gameId", item.gameId)
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_GAMECARD_DATA", bundle);
                    }
                }
            }
        }
        synchronized (indexCards) {
            if (indexCards.size() > 0) {
                //未使用CopyOnWriteArrayList
                for (Iterator<IndexItem> iterator = indexCards.iterator(); iterator.hasNext(); ) {
                    IndexItem item;
                    try {
                        // An exception from next ends the whole dispatch here; live and game
                        // events already posted stay posted and the rest of the index cards get
                        // nothing this round.
                        item = iterator.next();
                    } catch (Exception e) {
                        return;
                    }

                    if (item instanceof CommunityCardItem) {
                        if (info.groupInfos != null && info.groupInfos.containsKey(String.valueOf(((CommunityCardItem) item).groupId))) {
                            int index;
                            List<CardItemNewInfo.RoomDanmakuInfo> list;
                            // Same cache rule as for live cards: a list already cached for this
                            // group is used instead of the reply.
                            if (danmakuByGroup.containsKey(((CommunityCardItem) item).groupId)) {
                                list = danmakuByGroup.get(((CommunityCardItem) item).groupId);
                            } else {
                                list = JSON.parseArray(info.groupInfos.getObject(String.valueOf(((CommunityCardItem) item).groupId), String.class), CardItemNewInfo.RoomDanmakuInfo.class);
                                danmakuByGroup.put(((CommunityCardItem) item).groupId, list);
                            }
                            index = 0;
                            for (CardItemNewInfo.RoomDanmakuInfo dinfo : list) {
                                MessageTextData textData = JsonUtils.parseObject(dinfo.content, MessageTextData.class);
                                if (TextUtils.isEmpty(textData.content) || dinfo.isCancel()) {
                                    continue;
                                } else {
                                    String event = "ACTION_UPDATA_COMMUNITYCARD_COMMENT_DATA";
                                    // Large community cards get their comment events under a
                                    // separate action name; the bundle is the same.
                                    if (((CommunityCardItem) item).isLargeCard) {
                                        event = "ACTION_UPDATA_LARGE_COMMUNITYCARD_COMMENT_DATA";
                                    }
                                    Bundle bundle = new BundleBuilder()
                                            .putSerializable("data", dinfo)
                                            .putInt("message_id", index)
                                            .putLong("gameId", item.gameId)
                                            .putLong("socialGroupId", ((CommunityCardItem) item).groupId)
                                            .getBundle();
                                    EventRegistry.getInstance().sendEvent(event, bundle);
                                    index++;
                                }
                            }
                        }
                        // Group extras are parsed into a player-count object; without them the
                        // event carries only gameId and socialGroupId.
                        if (info.groupExs != null && info.groupExs.containsKey(String.valueOf(((CommunityCardItem) item).groupId))) {
                            CardItemNewInfo.GamePlayerNum num = JsonUtils.parseObject(info.groupExs.getObject(String.valueOf(((CommunityCardItem) item).groupId), String.class), CardItemNewInfo.GamePlayerNum.class);
                            Bundle bundle = new BundleBuilder()
                                    .putSerializable("data", num)
                                    .putLong("gameId", item.gameId)
                                    .putLong("socialGroupId", ((CommunityCardItem) item).groupId)
                                    .getBundle();
                            EventRegistry.getInstance().sendEvent("ACTION_UPDATA_COMMUNITYCARD_DATA", bundle);
                        } else {
                            Bundle bundle = new BundleBuilder()
                                    .putLong("gameId", item.gameId)
                                    .putLong("socialGroupId", ((CommunityCardItem) item).groupId)
                                    .getBundle();
                            EventRegistry.getInstance().sendEvent("ACTION_UPDATA_COMMUNITYCARD_DATA", bundle);
                        }
                    } else {
                        // Index items that are not community cards get a community-data event
                        // holding only their game id.
                        Bundle bundle = new BundleBuilder()
                                .putLong("gameId", item.gameId)
                                .getBundle();
                        EventRegistry.getInstance().sendEvent("ACTION_UPDATA_COMMUNITYCARD_DATA", bundle);
                    }
                }
            }
        }
    }

    public void setVisibleItems(List<TypedItem> items) {
        // Clears before the empty check, so an empty or null list stops requests: the pending poll
        // still runs, finds nothing visible, clears cardInfo and reschedules.
        visibleItems.clear();
        if (items == null || items.size() == 0) {
            return;
        }

        // Replacing the pending poll with an immediate one polls the new set at once and restarts
        // the delay from now.
        handler.removeMessages(MSG_POLL);
        for (TypedItem typedItem : items) {
            // Entries whose payload is not an IndexItem are skipped.
            if (typedItem.getEntry() instanceof IndexItem) {
                visibleItems.add((IndexItem) typedItem.getEntry());
            }
        }
        handler.sendEmptyMessage(MSG_POLL);
    }

    public void appendVisibleItems(List<TypedItem> items) {
        // Adds without clearing and without dropping duplicates; repeated items do not repeat in
        // the request because MSG_POLL deduplicates ids.
        if (items == null || items.size() == 0) {
            return;
        }

        handler.removeMessages(MSG_POLL);
        for (TypedItem typedItem : items) {
            if (typedItem.getEntry() instanceof IndexItem) {
                visibleItems.add((IndexItem) typedItem.getEntry());
            }
        }
        handler.sendEmptyMessage(MSG_POLL);
    }
}
