/*
 * Receives the local-store answer for a HistoryLoadTask. A first load may deliver that page to the
 * caller at once. Either way, including on failure, it hands over to the task's server request.
 */
package cn.gardero.im.core.message.model;

import android.support.annotation.MainThread;

import cn.gardero.im.common.stat.BizLogBuilder;
import cn.gardero.im.core.entity.MessageList;

import com.renlaro.app.libraries.channel.ImLog;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.Arrays;

class LocalHistoryCallback implements DataResultCallback<MessageList> {
    final HistoryLoadTask task;

    LocalHistoryCallback(HistoryLoadTask task) {
        this.task = task;
    }

    @Override
    @MainThread
    public void onSuccess(MessageList list) {
        ImLog.debug(task.owner.TAG, "loadMessageListFromHistory from local success");
        // Uses the owner's current cached list, not task.cachedList, because getOrReuseList can
        // put another object under the same key.
        MessageList cachedList = task.owner.getOrCreateMessageList(task.chatType, task.targetId);
        int localSize = (null == list) ? 0 : list.size();

        // 第一次加载, 回调本地历史消息
        if (task.first && null != list) {
            // Only a first load with a local result notifies here. notifyPending is then cleared,
            // so the remote answer is merged into the list without calling the caller again.
            ImLog.debug(task.owner.TAG, "loadMessageListFromHistory local >> callback %d", localSize);
            task.notifyHistoryList(cachedList, Arrays.asList(list), task.notifyPending);
            task.notifyPending = false;
        }

        BizLogBuilder.forStat("load_from_history_local").put("k1", task.chatType + "").put("k2", "" + task.lastReadMsgId).put("k3", task.targetId + "").put("k4", task.flag + "," + task.pageSize).put("cost_time", System.currentTimeMillis() - task.startTime).commit();

        // The empty list means the server is anchored on lastReadMsgId. The failure path below
        // passes null, which has the same effect.
        task.requestFromServer(new MessageList(), task.pageSize);
    }

    @Override
    @MainThread
    public void onFailure(String code, String message) {
        ImLog.debug(task.owner.TAG, "loadMessageListFromHistory from local fail s= " + code + ", s1 = " + message);
        BizLogBuilder.forStat("load_from_history_exception").put("k1", task.chatType + "").put("k2", "" + task.lastReadMsgId).put("k3", task.targetId + "").put("k4", task.flag + "," + task.pageSize).put("k5", "loadMessageListFromHistory_error").commit();

        // 本地存储未加载到消息, 触发服务端加载
        task.requestFromServer(null, task.pageSize);
    }
}
