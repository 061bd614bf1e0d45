/*
 * Delivers a finished history page. HistoryLoadTask.notifyHistoryList posts it through the owner,
 * and it hands the merged cached list to the task's callback, if there is one.
 */
package cn.gardero.im.core.message.model;

import cn.gardero.im.core.entity.MessageList;

import com.renlaro.app.libraries.channel.ImLog;

class BusinessNotifyTask implements Runnable {
    final HistoryLoadTask task;
    final MessageList messageList;

    BusinessNotifyTask(HistoryLoadTask task, MessageList cachedList) {
        this.task = task;
        this.messageList = cachedList;
    }

    @Override
    public void run() {
        ImLog.debug(task.owner.TAG, "loadMessageListFromHistory notify business");
        if (task.callback != null) {
            task.callback.onSuccess(messageList);
        }
    }
}
