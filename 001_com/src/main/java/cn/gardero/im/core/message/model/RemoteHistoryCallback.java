/*
 * Handles the server's answer to one requestFromServer call. On success it first removes itself
 * from the owner's historyRequests; if clearConversation had already dropped it, only the cached
 * list goes to the caller. Otherwise it may reset the list status, saves a first page, marks the
 * returned messages received and merges them through notifyHistoryList. Failures are posted
 * through the owner as a RemoteFailNotifier.
 */
package cn.gardero.im.core.message.model;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;
import cn.gardero.netadapter.protocal.model.PageResult;

import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.Arrays;

class RemoteHistoryCallback implements DataResultCallback<PageResult<MessageInfo>> {
    final HistoryLoadTask task;
    final String key;
    final int pageSize;
    final MessageList cachedList;

    RemoteHistoryCallback(HistoryLoadTask task, String key, int pageSize, MessageList cachedList) {
        this.task = task;
        this.key = key;
        this.pageSize = pageSize;
        this.cachedList = cachedList;
    }

    @Override
    public void onSuccess(PageResult<MessageInfo> response) {
        boolean notRegister = false;

        // 请求已被取消时不再处理结果
        synchronized (task.owner.historyRequests) {
            // The check and the removal happen under the same lock requestFromServer uses to
            // register, so both see one consistent set.
            boolean contains = task.owner.historyRequests.containsKey(key) && task.owner.historyRequests.get(key).contains(this);
            notRegister = !contains;
            if (task.owner.historyRequests.containsKey(key)) {
                task.owner.historyRequests.get(key).remove(this);
            }
        }
        if (notRegister) {
            task.notifyHistoryList(task.cachedList, null, task.notifyPending);
            ImLog.debug(task.owner.TAG, "loadMessageListFromHistory stop load");
            return;
        }

        ImLog.debug(task.owner.TAG, "loadMessageListFromHistory from remote success");

        // 返回消息不足一页
        if (null == response.getList() || response.getList().isEmpty() || response.getList().size() < pageSize) {
            // A short page with flag 2 sets status 0, so addOrUpdateMessages merges later received
            // batches into the list. Example: pageSize 20 with 12 returned sets 0, and pageSize 0
            // never changes the status.
            if (task.flag == 2 && pageSize > 0) {
                task.cachedList.setStatus(0);
            }
        }

        // 首次加载, 持久化接口返回历史消息
        if (task.first && null != response.getList() && !response.getList().isEmpty()) {
            // Only a first load persists the page, through addOrUpdateMessages with
            // clearLocalAdjoinMessage false.
            task.owner.saveMessagesWithType(task.appUid, response.getList(), 74419726);
        }

        BizLogBuilder.forStat("load_from_history_remote").put("k1", task.chatType + "").put("k2", "" + task.lastReadMsgId).put("k3", task.targetId + "").put("k4", task.flag + "," + pageSize).put("cost_time", System.currentTimeMillis() - task.startTime).commit();

        if (null != response.getList()) {
            for (MessageInfo messageInfo : response.getList()) {
                messageInfo.Received();
            }
        }

        // The request's own list, which is empty or null when it came from LocalHistoryCallback,
        // is merged with the response into the task's list; null parts are skipped.
        task.notifyHistoryList(task.cachedList, Arrays.asList(cachedList, response.getList()), task.notifyPending);
    }

    @Override
    public void onFailure(String code, String message) {
        ImLog.debug(task.owner.TAG, "loadMessageListFromHistory remote fail s= " + code + ", s1 = " + message);

        BizLogBuilder.forStat("load_from_history_exception").put("k1", task.first + "").put("k2", "" + task.lastReadMsgId).put("k3", task.targetId + "").put("k4", code).put("k5", "load_History_Messages_onFailure").commit();

        // RemoteFailNotifier calls onFailure only while notifyPending is still true.
        task.owner.post(new RemoteFailNotifier(this, code, message));
    }
}
