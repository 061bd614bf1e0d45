/*
 * Background thread that serializes bridge requests. It takes one BridgeRequest at a time from the
 * shared queue, registers a BridgeReceiver on the request source's context, launches the matching
 * BridgeActivity screen, and then waits on its own monitor. When the broadcast arrives, onReceived
 * unregisters the receiver, runs the request's completion callback and notifies the thread, which
 * loops to the next request. currentRequest and receiver are shared between the two paths and are
 * touched only inside synchronized(this).
 */
package com.renlaro.app.libraries.permissionmanaager.bridge;

import java.util.concurrent.BlockingQueue;

final class BridgeDispatcher extends Thread implements BridgeReceiver.ReceiverListener {
    private final BlockingQueue<BridgeRequest> queue;

    private BridgeRequest currentRequest;
    private BridgeReceiver receiver;

    public BridgeDispatcher(BlockingQueue<BridgeRequest> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            // The lock is held from take through dispatch, and wait() releases it. Because of
            // this, onReceived cannot run until receiver and currentRequest are set and the screen
            // has been launched.
            synchronized (this) {
                try {
                    currentRequest = queue.take();
                } catch (InterruptedException e) {
                    // An interrupt while idle is ignored, and the loop goes back to taking from
                    // the queue.
                    continue;
                }

                receiver = new BridgeReceiver(currentRequest.getSource().getContext(), this);
                receiver.register();

                dispatch();

                // block until the receiver reports that the current request has finished
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatch() {
        // A type matching no case launches nothing, so the thread stays in wait() until some
        // broadcast with the bridge action arrives.
        switch (currentRequest.getType()) {
            case BridgeRequest.TYPE_SETTING: {
                BridgeActivity.requestSetting(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_REQUEST_PERMISSIONS: {
                BridgeActivity.requestPermissions(currentRequest.getSource(), currentRequest.getPermissions());
                break;
            }
            case BridgeRequest.TYPE_INSTALL_APK: {
                BridgeActivity.requestInstallApk(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_NOTIFICATION_SETTING: {
                BridgeActivity.requestNotificationSetting(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_OVERLAY: {
                BridgeActivity.requestOverlay(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_WRITE_SETTINGS: {
                BridgeActivity.requestWriteSettings(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_NOTIFICATION_LISTENER: {
                BridgeActivity.requestNotificationListener(currentRequest.getSource());
                break;
            }
            case BridgeRequest.TYPE_USAGE_ACCESS: {
                BridgeActivity.requestUsageAccess(currentRequest.getSource());
                break;
            }
        }
    }

    @Override
    public void onReceived() {
        synchronized (this) {
            // Unregistered before notify, so once the next request registers its own receiver,
            // only one receiver is listening.
            receiver.unregister();

            currentRequest.getCallback().onComplete();

            this.notify();
        }
    }
}
