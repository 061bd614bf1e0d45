/*
 * Service that runs the preload through PreloadManager and exposes it over Binder. The start path
 * puts an apk path in an intent through startPreloadService, and onStartCommand hands it to
 * PreloadManager.startPreload. The bind path returns one static PreloadBinder, which forwards IPC
 * calls to the manager and registers itself as the manager's callback. Manager events are then
 * relayed to every remote IAfuPreloadMessageListener in a map keyed by binder. The map is changed
 * only on the main thread, and a listener whose call throws RemoteException is dropped during
 * delivery.
 */
package alnevik.afu.core.preload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renlaro.app.libraries.channel.AfuLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 预加载Service/Binder
 */
public class AfuPreloadService extends Service {

    /**
     * Static, so every binding and any later instance of this service in the process share one
     * binder and one listener map; created on the first onBind.
     */
    private static PreloadBinder sBinder;

    private static final String KEY_UPGRADE_APK_PATH = "afu_upgrade_apk_path";

    @Override
    public void onCreate() {
        super.onCreate();
        AfuLogger.logDebug("AfuPreloadService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        AfuLogger.logDebug("AfuPreloadService onBind");
        if (sBinder == null) {
            sBinder = new PreloadBinder(this);
        }
        return sBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AfuLogger.logDebug("AfuPreloadService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AfuLogger.logDebug("AfuPreloadService onStartCommand " + intent);
        // A null intent is ignored.
        if (intent != null) {
            String apkPath = intent.getStringExtra(KEY_UPGRADE_APK_PATH);
            PreloadManager manager = PreloadManager.getInstance(this);
            manager.startPreload(apkPath);
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until the next
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AfuLogger.logDebug("AfuPreloadService onDestroy");
    }

    public static void startPreloadService(Context context, String apkPath) {
        Intent intent = new Intent(context, AfuPreloadService.class);
        intent.putExtra(KEY_UPGRADE_APK_PATH, apkPath);
        context.startService(intent);
    }

    public static void bindPreloadService(Context context, ServiceConnection connection) {
        try {
            Intent intent = new Intent(context, AfuPreloadService.class);
            // BIND_AUTO_CREATE creates the service when it is not running; a thrown exception is
            // logged and the caller is not told.
            context.bindService(intent, connection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }
    }

    public static void unbindPreloadService(Context context, ServiceConnection connection) {
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound; it
            // is caught and logged.
            context.unbindService(connection);
        } catch (Exception e) {
            AfuLogger.logWarning(e);
        }
    }

    /**
     * Its IPC methods run on binder threads, while listener map changes and deliveries are moved
     * to the main thread.
     */
    private static class PreloadBinder extends IAfuPreloadService.Stub implements PreloadManager.PreloadCallback {

        private final PreloadManager manager;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Keyed by asBinder(), which is the same IBinder for every proxy of one remote object, so
         * re-registering replaces an entry and remove works with a fresh proxy.
         */
        private final Map<IBinder, IAfuPreloadMessageListener> listeners
                = new HashMap<>();

        PreloadBinder(Context context) {
            manager = PreloadManager.getInstance(context);
            // The binder registers itself here so the manager's callbacks below reach remote
            // listeners.
            manager.setListener(this);
        }

        @Override
        public void startPreload(String apkPath) {
            manager.startPreload(apkPath);
        }

        @Override
        public boolean isPreloading() {
            return manager.isPreloading();
        }

        /**
         * Answers with the manager's completed state, not its running state.
         */
        @Override
        public boolean isReady() {
            return manager.isPreloadCompleted();
        }

        @Override
        public int getState() {
            return manager.getState();
        }

        @Override
        public void addMessageListener(final IAfuPreloadMessageListener listener) {
            if (listener == null) {
                return;
            }

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // put keeps one entry per remote binder.
                    listeners.put(listener.asBinder(), listener);
                }
            });
        }

        @Override
        public void removeMessageListener(final IAfuPreloadMessageListener listener) {
            if (listener == null) {
                return;
            }

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    IBinder binder = listener.asBinder();
                    // Removed by binder identity, not by proxy object.
                    listeners.remove(binder);
                }
            });
        }

        @Override
        public void onLog(String apkPath) {
            notifyStart(apkPath);
        }

        @Override
        public void onStart(String apkPath) {
            notifyFinish(apkPath);
        }

        @Override
        public void onProgress(String apkPath, int progress, int networkSpeed) {
            notifyError(apkPath, progress, networkSpeed);
        }

        @Override
        public void onFailure(String apkPath, int errorCode, String responseStr) {
            notifyError(apkPath, errorCode, responseStr);
        }

        @Override
        public void onComplete(String apkPath) {
            notifyDone(apkPath);
        }

        private void notifyFinish(final String message) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // An explicit iterator lets a listener whose call threw RemoteException, for
                    // example because its process died, be removed inside the loop without a
                    // ConcurrentModificationException.
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator =
                            listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            IAfuPreloadMessageListener l = iterator.next().getValue();
                            l.onFinish(message);
                        } catch (RemoteException e) {
                            AfuLogger.logWarning(e);
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void notifyError(final String apkPath, final int errorCode, final int progress) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator =
                            listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            IAfuPreloadMessageListener l = iterator.next().getValue();
                            l.onError(apkPath, errorCode, progress);
                        } catch (RemoteException e) {
                            AfuLogger.logWarning(e);
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void notifyError(final String apkPath, final int errorCode, final String responseStr) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator =
                            listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            IAfuPreloadMessageListener l = iterator.next().getValue();
                            l.onError(apkPath, errorCode, responseStr);
                        } catch (RemoteException e) {
                            AfuLogger.logWarning(e);
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void notifyDone(final String message) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator =
                            listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            IAfuPreloadMessageListener l = iterator.next().getValue();
                            l.onDone(message);
                        } catch (RemoteException e) {
                            AfuLogger.logWarning(e);
                            iterator.remove();
                        }
                    }
                }
            });
        }

        private void notifyStart(final String message) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<Map.Entry<IBinder, IAfuPreloadMessageListener>> iterator =
                            listeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        try {
                            IAfuPreloadMessageListener l = iterator.next().getValue();
                            l.onStart(message);
                        } catch (RemoteException e) {
                            AfuLogger.logWarning(e);
                            iterator.remove();
                        }
                    }
                }
            });
        }

        /**
         * Inline on the main thread, else posted, so the map is only touched from the main thread.
         */
        private void runOnMainThread(Runnable r) {
            if (r == null) {
                return;
            }
            if (Looper.myLooper() == mainHandler.getLooper()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }

    }

}
