/*
 * Delivers named notifications to the observers registered under that name. Each observer is held
 * only through a WeakReference, so registration alone does not keep it alive. Posting from the
 * main thread dispatches at once on that thread. Posting from another thread, or with a delay,
 * goes through a Handler that initHandler creates, so initHandler must be called first. Dispatch
 * times each observer and reports any call longer than 2000 ms to the analytics service.
 * Registration and removal synchronize on this object, but dispatch reads the lists without that
 * lock.
 */
package cn.belrador.genericframework.basic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class NotificationCenter {
    /**
     * The only message code the handler callback handles; for any other code it returns false.
     */
    private static final int MSG_NOTIFY = 2;
    private static final String TAG = "NotificationCenter";
    /**
     * Null until initHandler runs; both postNotification off the main thread and
     * postNotificationDelayed dereference it.
     */
    public Handler handler;
    /**
     * Keyed by notification name. Entries whose observer has been collected stay in the list and
     * are skipped at dispatch.
     */
    private Map<String, ArrayList<WeakReference<NotificationObserver>>> observers = new ConcurrentHashMap();

    public NotificationCenter() {
    }

    public void initHandler() {
        // new Handler(Callback) binds to the calling thread's looper. Framework calls this on the
        // main thread, so off-thread posts are delivered there.
        this.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                boolean ret = false;
                switch (msg.what) {
                    case MSG_NOTIFY:
                        ret = true;
                        // msg.obj holds the FrameworkNotification that obtainMessage stored.
                        NotificationCenter.this.dispatchNotification((FrameworkNotification) msg.obj);
                }

                return ret;
            }
        });
    }

    /**
     * Null names and null observers are ignored. Duplicates are allowed, so an observer added
     * twice gets two references and is notified twice per post.
     */
    public synchronized void addObserver(String name, NotificationObserver observer) {
        if (name != null && observer != null) {
            ArrayList<WeakReference<NotificationObserver>> list = (ArrayList) this.observers.get(name);
            if (list == null) {
                list = new ArrayList();
                this.observers.put(name, list);
            }

            WeakReference<NotificationObserver> weakObserver = new WeakReference(observer);
            list.add(weakObserver);
        }
    }

    private boolean hasObserver(String name, NotificationObserver observer) {
        ArrayList<WeakReference<NotificationObserver>> list = this.observers.get(name);
        if (list != null && list.size() > 0) {
            for (WeakReference<NotificationObserver> weakObserver : list) {
                if (weakObserver == null) {
                    continue;
                }
                NotificationObserver curObserver = weakObserver.get();
                if (curObserver != null && curObserver == observer) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Removes only the first live reference identical to observer, so each duplicate needs its own
     * call. An unknown name does nothing.
     */
    public synchronized void removeObserver(String name, NotificationObserver observer) {
        ArrayList<WeakReference<NotificationObserver>> list = this.observers.get(name);
        if (list != null) {
            int index = 0;
            for (int i = list.size(); index < i; ++index) {
                WeakReference<NotificationObserver> weakObserver = list.get(index);
                if (weakObserver != null) {
                    NotificationObserver curObserver = weakObserver.get();
                    if (curObserver != null && curObserver == observer) {
                        list.remove(weakObserver);
                        return;
                    }
                }
            }
        }
    }

    /**
     * On the main thread, observers run before this returns; otherwise they run later on the
     * handler's thread.
     */
    public void postNotification(FrameworkNotification notification) {
        if (this.isMainThread()) {
            this.dispatchNotification(notification);
        } else {
            Message msg = this.handler.obtainMessage(MSG_NOTIFY, notification);
            this.handler.sendMessage(msg);
        }

    }

    /**
     * Delivery always goes through the handler, even on the main thread.
     */
    public void postNotificationDelayed(FrameworkNotification notification, long delay) {
        Message msg = this.handler.obtainMessage(MSG_NOTIFY, notification);
        this.handler.sendMessageDelayed(msg, delay);
    }

    /**
     * The size is captured up front over a copy of the list. Observers added during dispatch are
     * skipped, and removals take effect from the next notification. The list is read without the lock.
     */
    private void dispatchNotification(FrameworkNotification notification) {
        ArrayList<WeakReference<NotificationObserver>> list = this.observers.get(notification.name);
        if (list != null) {
            list = new ArrayList(list);
            int size = list.size();
            int i = 0;

            try {
                while (i < size) {
                    WeakReference<NotificationObserver> reference = list.get(i);
                    if (reference != null) {
                        NotificationObserver observer = reference.get();
                        if (observer != null) {
                            // Timing covers onNotify even when it throws. An observer's exception
                            // is logged and does not stop the remaining observers.
                            long t = SystemClock.elapsedRealtime();

                            try {
                                observer.onNotify(notification);
                            } catch (Exception e) {
                                Log.e("NotificationCenter", e.toString());
                            }

                            long ptTime = SystemClock.elapsedRealtime() - t;
                            // Example: an observer taking 2500 ms is logged and sent as a "ctPerf"
                            // event with key_jank_interval "2500".
                            if (ptTime > 2000L) {
                                HashMap<String, String> performanceMap = new HashMap();
                                performanceMap.put("key_jank_type", "key_ntf_jank");
                                performanceMap.put("key_ntf_id", notification.name);
                                performanceMap.put("key_ntf_class", observer.getClass().getSimpleName());
                                performanceMap.put("key_jank_interval", String.valueOf(ptTime));
                                Log.e("NotificationCenter", "Notification处理超过2秒 " + performanceMap.toString());
                                ServiceLocator.getInstance().getService(AnalyticsService.class).track("ctPerf", performanceMap);
                            }
                        }
                    }

                    ++i;
                }
            } catch (Exception e) {
                Log.e("NotificationCenter", e.toString());
            }

        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
