package cn.gardero.im.core.message.model;

/**
 * Posts a remote failure to the caller's callback on the notify thread, unless the local page
 * already spent the task's one notification.
 */
class RemoteFailNotifier implements Runnable {
    final RemoteHistoryCallback remote;
    final String errorCode;
    final String errorMessage;

    RemoteFailNotifier(RemoteHistoryCallback remote, String errorCode, String errorMessage) {
        this.remote = remote;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (remote.task.callback != null && remote.task.notifyPending) {

            remote.task.callback.onFailure(errorCode, errorMessage);
        }
    }
}
