/*
 * Singleton client in the app process that drives AfuPreloadService over Binder. It binds lazily,
 * queues work in pendingTasks until the connection arrives, then registers itself (an
 * IAfuPreloadMessageListener stub) with the service. Callbacks from the service arrive on binder
 * threads and are reposted to the main thread for the local PreloadListeners. The service proxy,
 * connecting flag, pending tasks and listener list are read and written on the main thread through
 * runOnMainThread or the ServiceConnection callbacks. Status queries go straight over IPC and
 * return false before the first connection or on a RemoteException.
 */
package alnevik.afu.core.preload;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renlaro.app.libraries.channel.AfuLogger;
import com.renlaro.app.libraries.channel.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加载封装帮助类
 *
 */
public class AfuPreloadHelper extends IAfuPreloadMessageListener.Stub {

    /**
     * Created on first getInstance; it keeps only the application context, never the caller's.
     */
    private static AfuPreloadHelper sInstance;

    public static AfuPreloadHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AfuPreloadHelper.class) {
                if (sInstance == null) {
                    sInstance = new AfuPreloadHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Work that touches listeners, pendingTasks or connecting goes through this handler's looper,
     * so those fields need no locks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<PreloadListener> listeners = new ArrayList<>();

    private final Context appContext;

    /**
     * Null until the first onServiceConnected and kept after that; isServiceAlive also checks the
     * binder before use.
     */
    private IAfuPreloadService service;

    private PreloadConnection connection;

    /**
     * True from bindService until onServiceConnected, so a second bind is not started while one is
     * in flight.
     */
    private boolean connecting;

    /**
     * Created on the first queued task; drained and cleared in onServiceConnected.
     */
    private List<Runnable> pendingTasks;

    private AfuPreloadHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private boolean isServiceAlive() {
        // isBinderAlive is false once the service process has died, which sends callers back to
        // bindService instead of calling a dead proxy.
        return service != null && service.asBinder().isBinderAlive();
    }

    private void bindService() {
        if (connecting) {
            return;
        }

        connecting = true;
        connection = new PreloadConnection();
        AfuPreloadService.bindPreloadService(appContext, connection);
    }

    /**
     * Runs the task at once when connected; otherwise it queues the task and calls bindService,
     * which returns early while a bind is in flight, so several early calls share one bind and
     * later run in queue order. A null task only triggers the bind.
     */
    private void runWhenConnected(final Runnable task) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (task != null && isServiceAlive()) {
                    task.run();
                    return;
                }

                if (task != null) {
                    if (pendingTasks == null) {
                        pendingTasks = new ArrayList<>();
                    }

                    pendingTasks.add(task);
                }

                bindService();
            }
        });
    }

    /**
     * 服务进程是否已在运行
     */
    public boolean isPreloadReady() {
        // Checks only whether a process with the service process name is running, without any IPC.
        String serviceProcessName = ProcessUtils.getServiceProcessName(appContext);
        return ProcessUtils.isProcessNameRunning(appContext, serviceProcessName);
    }

    /**
     * 跨进程IPC获取服务进程预加载完成状态
     */
    public boolean isPreloadComplete() {
        // A preload-complete broadcast already handled in this process counts as complete without
        // asking the service.
        if (AfuPreloadCompleteReceiver.isHandled()) {
            return true;
        }

        // Does not bind; before the first connection the answer is simply false.
        if (service != null) {
            try {
                return service.isReady();
            } catch (RemoteException e) {
                AfuLogger.logWarning(e);
            }
        }

        return false;
    }

    /**
     * 跨进程IPC获取服务进程是否正在预加载
     */
    public boolean isPreloading() {
        if (service != null) {
            try {
                return service.isPreloading();
            } catch (RemoteException e) {
                AfuLogger.logWarning(e);
            }
        }

        return false;
    }

    /**
     * 运行预加载服务
     */
    public void startPreload(String apkPath) {
        // Goes through startService with an intent, while requestUpgrade uses the bound binder.
        AfuPreloadService.startPreloadService(appContext, apkPath);
    }

    /**
     * 通知更新且等待服务进程连接
     */
    public void requestUpgrade(final String apkPath) {
        // The task dereferences service, so it must only run after connection; a failed call
        // reaches local listeners as the String onError with code 0 and the exception message.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.startPreload(apkPath);
                } catch (RemoteException e) {
                    AfuLogger.logWarning(e);
                    notifyError(apkPath, 0, e.getMessage());
                }
            }
        });
    }

    public void addListener(final PreloadListener listener) {
        if (listener == null) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Duplicates are ignored; a new listener gets onReady at once when connected, or
                // later through notifyReady after the bind completes.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);

                    if (isServiceAlive()) {
                        listener.onReady();
                    } else {
                        bindService();
                    }
                }
            }
        });
    }

    public void removeListener(final PreloadListener listener) {
        if (listener == null) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    @Override
    public void onStart(String message) throws RemoteException {
        notifyStart(message);
    }

    @Override
    public void onFinish(String message) throws RemoteException {
        notifyFinish(message);
    }

    @Override
    public void onError(String message, int errorCode, int position) throws RemoteException {
        notifyError(message, errorCode, position);
    }

    @Override
    public void onError(String message, int errorCode, String responseStr) throws RemoteException {
        notifyError(message, errorCode, responseStr);
    }

    @Override
    public void onDone(String message) throws RemoteException {
        notifyDone(message);
    }

    private void notifyReady() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onReady();
                }
            }
        });
    }

    private void notifyStart(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onStart(message);
                }
            }
        });
    }

    private void notifyFinish(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onFinish(message);
                }
            }
        });
    }

    private void notifyError(final String message, final int errorCode, final int position) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onError(message, errorCode, position);
                }
            }
        });
    }

    private void notifyError(final String message, final int errorCode, final String responseStr) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onError(message, errorCode, responseStr);
                }
            }
        });
    }

    private void notifyDone(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreloadListener listener : listeners) {
                    listener.onDone(message);
                }
            }
        });
    }

    private void runOnMainThread(Runnable r) {
        if (r == null) {
            return;
        }
        // Runs inline when already on the main thread, keeping order with the caller; otherwise
        // posts to the main queue.
        if (Looper.myLooper() == mainHandler.getLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private class PreloadConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AfuLogger.logDebug("AfuPreloadHelper onServiceConnected");
            service = IAfuPreloadService.Stub.asInterface(binder);
            try {
                // If registration throws, notifyReady is skipped, but connecting is still reset
                // and queued tasks still run.
                service.addMessageListener(AfuPreloadHelper.this);
                notifyReady();
            } catch (RemoteException e) {
                AfuLogger.logWarning(e);
            }
            connecting = false;

            // Runs after service is set so each queued task can call it; the list is cleared so no
            // task runs twice.
            if (pendingTasks != null) {
                for (Runnable task : pendingTasks) {
                    task.run();
                }
                pendingTasks.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; a dead binder is instead detected by isServiceAlive on the next request,
            // which then binds again.
            AfuLogger.logDebug("AfuPreloadHelper onServiceDisconnected");
        }

    }

    /**
     * Local callbacks; the helper calls all of them on the main thread.
     */
    public interface PreloadListener {

        void onReady();

        void onStart(String url);

        void onFinish(String url);

        void onError(String url, int errorCode, int position);

        void onError(String url, int errorCode, String responseStr);

        void onDone(String url);

    }

    /**
     * Empty implementation so callers override only the callbacks they need.
     */
    public static class NoOpListener implements PreloadListener {

        @Override
        public void onReady() {

        }

        @Override
        public void onStart(String url) {

        }

        @Override
        public void onFinish(String url) {

        }

        @Override
        public void onError(String url, int errorCode, int position) {

        }

        @Override
        public void onError(String url, int errorCode, String responseStr) {

        }

        @Override
        public void onDone(String url) {

        }

    }

}
