/*
 * Tracks the current user's help requests per game and relays help-related chat messages to in-app
 * listeners. A process-wide singleton keeps a gameId-to-helpId cache, filled from SeekHelpApi
 * lookups and emptied when a removal message marks a help as deleted or a caller removes an entry.
 * One MessageListener is registered on the conversation store while listeners are attached; it
 * filters messages of type custom_audit_game_help and fans them out on the UI thread.
 * showSeekHelpDialog ties these together: it checks for an active request and opens either the
 * existing-request dialog or the post dialog.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.message.MessageListener;

import com.renlaro.app.businessbase.ui.dialog.LottieLoadingDialog;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpApi;
import com.renlaro.app.socialgroup.seekhelp.model.entity.MySeekHelp;
import com.renlaro.app.socialgroup.seekhelp.ui.MySeekHelpDialog;
import com.renlaro.app.socialgroup.seekhelp.ui.PostHelpDialog;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeekHelpManager {


    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SeekHelpManager INSTANCE;
    private MessageListener messageListener;
    /**
     * Holds the listeners to notify; addListener refuses duplicates.
     */
    private List<ChannelMessageListener> listeners = new ArrayList<>();

    /**
     * Maps gameId to helpId; putHelpId keeps only the first id stored for a game until that entry
     * is removed.
     */
    private Map<Long, Long> helpIdByGameId = new HashMap<>();

    public static SeekHelpManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SeekHelpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SeekHelpManager();
                }
            }
        }
        return INSTANCE;
    }

    private SeekHelpManager() {
    }

    /**
     * Lazily registers a single store listener; removeListener sets the field back to null so the
     * next addListener registers a fresh one.
     */
    private void ensureMessageListener() {
        if (messageListener == null) {
            messageListener = new MessageListener() {
                @Override
                public void onMessagePair(String tag, MessageInfo newMessage, Pair<MessageInfo, MessageInfo> removedMessage) {

                }

                @Override
                public void onMessagesUpdated(String tag, List<MessageInfo> messages) {

                    for (MessageInfo message : messages) {
                        if (TextUtils.equals(message.getDataType(), "custom_audit_game_help")) {
                            GameHelpMessage gameHelpMessage = message.getDataObject(GameHelpMessage.class);
                            if (gameHelpMessage != null) {
                                // Only messages whose payload parses are forwarded, and listeners
                                // get them through onReceiveMessage.
                                dispatchAdded(gameHelpMessage.gameId, message);
                            }
                        }
                    }
                }

                @Override
                public void onMessagesRemoved(String tag, List<MessageInfo> messages) {

                    for (MessageInfo message : messages) {
                        if (TextUtils.equals(message.getDataType(), "custom_audit_game_help")) {
                            GameHelpMessage pojo = message.getDataObject(GameHelpMessage.class);

                            for (Map.Entry<Long, Long> entry : helpIdByGameId.entrySet()) {
                                // Status 3 on a payload whose id equals a cached helpId marks that
                                // help as deleted, so its game entry is dropped and a
                                // social_group_my_seekhelp_deleted notification carries the
                                // gameId.
                                if (pojo != null && entry.getValue() == pojo.id && pojo.status == 3) {
                                    //判断是否是删除的求助
                                    removeHelpId(entry.getKey());
                                    Framework.getInstance().getNavigator().postNotification(FrameworkNotification
                                            .create("social_group_my_seekhelp_deleted", new BundleBuilder()
                                                    .putLong("gameId", entry.getKey()).getBundle()));
                                    // Stops right after the removal, because continuing the
                                    // entrySet iteration after changing the map would throw
                                    // ConcurrentModificationException.
                                    break;
                                }
                            }

                            GameHelpMessage gameHelpMessage = message.getDataObject(GameHelpMessage.class);
                            if (gameHelpMessage != null) {
                                // The message is forwarded whether or not it was a deletion, and
                                // removals reach listeners through onMessageUpdate.
                                dispatchRemoved(gameHelpMessage.gameId, message);
                            }
                        }
                    }
                }

                @Override
                public void onMessageState(String tag, int chatType, String msg) {

                }

                @Override
                public void onMessageUpdated(String tag, MessageInfo message) {

                }

                @Override
                public void onPairResult(String tag, int chatType, String conversationId, Pair<MessageInfo, MessageInfo> removedMessage) {

                }
            };
            MessageCenter.getInstance().getConversationStore().addListener(messageListener);
        }
    }

    private void dispatchAdded(long gameId, MessageInfo item) {
        // Listeners are invoked on the UI thread through AppTaskExecutor, whatever thread
        // delivered the message.
        AppTaskExecutor.runOnUiThread(() -> notifyAdded(gameId, item));
    }


    private void notifyAdded(long gameId, MessageInfo item) {
        for (ChannelMessageListener l : listeners) {
            l.onReceiveMessage(gameId, item);
        }
    }


    private void dispatchRemoved(long gameId, MessageInfo item) {
        AppTaskExecutor.runOnUiThread(() -> notifyRemoved(gameId, item));
    }

    private void notifyRemoved(long gameId, MessageInfo item) {
        for (ChannelMessageListener l : listeners) {
            l.onMessageUpdate(gameId, item);
        }
    }

    //=============接口方法=================

    public void putHelpId(long gameId, long helpId) {
        synchronized (helpIdByGameId) {
            // A later helpId for the same game is ignored, e.g. putHelpId(7, 42) then putHelpId(7,
            // 50) leaves 7 mapped to 42.
            if (!helpIdByGameId.containsKey(gameId)) {
                helpIdByGameId.put(gameId, helpId);
            }
        }
    }

    public void removeHelpId(long gameId) {
        synchronized (helpIdByGameId) {
            if (helpIdByGameId.containsKey(gameId)) {
                helpIdByGameId.remove(gameId);
            }
        }
    }

    public void removeByHelpId(long helpId) {
        synchronized (helpIdByGameId) {
            for (Map.Entry<Long, Long> helpIdEntry : helpIdByGameId.entrySet()) {
                if (helpIdEntry.getValue() == helpId) {
                    // removeHelpId takes the same map lock again, which Java allows because
                    // monitors are reentrant; the break then avoids advancing an iterator over the
                    // changed map.
                    removeHelpId(helpIdEntry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * The callback must be non-null and may be called synchronously when the game is already
     * cached.
     */
    public void hasSeekHelp(long gameId, DataResultCallback<Boolean> callback) {
        if (helpIdByGameId.containsKey(gameId)) {
            callback.onSuccess(true);
        } else {
            SeekHelpApi.fetchMySeekHelps(gameId, new DataResultCallback<MySeekHelp>() {
                @Override
                public void onSuccess(MySeekHelp mySeekHelp) {
                    // A request counts as active when its status is below 2. For example, status 0
                    // or 1 caches the id and answers true, while 2 or above answers false.
                    if (mySeekHelp != null && mySeekHelp.msg != null && mySeekHelp.msg.status < 2) {
                        putHelpId(gameId, mySeekHelp.msg.id);
                        callback.onSuccess(true);
                    } else {
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    // This one error code is reported as no help instead of as a failure.
                    if (TextUtils.equals(code, "200AES4009101#null")) {
                        callback.onSuccess(false);
                    } else {
                        callback.onFailure(code, message);
                    }
                }
            });
        }
    }


    /**
     * Same lookup as hasSeekHelp, but it yields the id, or -1 when there is no active request, and
     * passes every error code through as a failure.
     */
    public void getHelpId(long gameId, DataResultCallback<Long> callback) {
        if (helpIdByGameId.containsKey(gameId)) {
            callback.onSuccess(helpIdByGameId.get(gameId));
        } else {
            SeekHelpApi.fetchMySeekHelps(gameId, new DataResultCallback<MySeekHelp>() {
                @Override
                public void onSuccess(MySeekHelp mySeekHelp) {
                    if (mySeekHelp != null && mySeekHelp.msg != null && mySeekHelp.msg.status < 2) {
                        putHelpId(gameId, mySeekHelp.msg.id);
                        callback.onSuccess(mySeekHelp.msg.id);
                    } else {
                        callback.onSuccess(-1L);
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    callback.onFailure(code, message);
                }
            });
        }
    }

    /**
     * The store listener is registered under the listeners lock, so concurrent first calls
     * register it only once.
     */
    public void addListener(ChannelMessageListener listener) {
        synchronized (listeners) {
            ensureMessageListener();

            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ChannelMessageListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }

            // When the last listener leaves, the store listener is unregistered so no messages are
            // processed with nobody to notify.
            if (listeners.size() == 0) {
                if (messageListener != null) {
                    MessageCenter.getInstance().getConversationStore().removeListener(messageListener);
                    messageListener = null;
                }
            }
        }
    }

    public void showSeekHelpDialog(long gameId) {
        Activity activity = AppContext.getInstance().getTopActivity();
        // Nothing is shown without a live top activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LottieLoadingDialog dialog = new LottieLoadingDialog(activity);
        // The loading dialog is shown and the lookup started on the UI thread.
        AppTaskExecutor.runOnUiThread(() -> checkAndShow(dialog, gameId));
    }

    private void checkAndShow(LottieLoadingDialog dialog, long gameId) {
        dialog.show();
        hasSeekHelp(gameId, new DataResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean hasSeeHelp) {
                dialog.dismiss();

                if (hasSeeHelp) {
                    Long helpId = helpIdByGameId.get(gameId);
                    // Reads back the id cached by hasSeekHelp and uses 0 if the entry is gone,
                    // e.g. a cache of {7=42} opens MySeekHelpDialog for game 7 with 42.
                    long helpIdShow = helpId == null ? 0 : helpId;
                    MySeekHelpDialog.open(gameId, helpIdShow);
                } else {
                    //直接显示求助dialog
                    PostHelpDialog.launch(gameId, null);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The same no-help code as in hasSeekHelp leads to the post dialog; any other
                // failure shows the message as a toast and closes the loading dialog.
                if (code.equals("200AES4009101#null")) {
                    onSuccess(false);
                } else {
                    ToastUtils.showAppShortToast(message);
                    dialog.dismiss();
                }
            }
        });
    }
}
