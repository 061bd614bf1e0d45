package alnevik.afu.core.preload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written binder interface of the preload service (the :afu_preload process). Stub and
 * Proxy2 must keep the same transaction codes and parcel order.
 */
public interface IAfuPreloadService extends IInterface {

    void startPreload(String apkPath) throws RemoteException;

    boolean isPreloading() throws RemoteException;

    boolean isReady() throws RemoteException;

    int getState() throws RemoteException;

    void addMessageListener(IAfuPreloadMessageListener listener) throws RemoteException;

    void removeMessageListener(IAfuPreloadMessageListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IAfuPreloadService {
        static final int TRANSACTION_startPreload = 1;
        static final int TRANSACTION_isPreloading = 2;
        static final int TRANSACTION_isReady = 3;
        static final int TRANSACTION_getState = 4;
        static final int TRANSACTION_addMessageListener = 5;
        static final int TRANSACTION_removeMessageListener = 6;
        private static final String DESCRIPTOR = "alnevik.afu.core.preload.IAfuPreloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object inside its own process, a proxy for a binder of another process.
         */
        public static IAfuPreloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IAfuPreloadService) {
                return (IAfuPreloadService) iface;
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_startPreload:
                    data.enforceInterface(DESCRIPTOR);
                    startPreload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isPreloading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean preloading = isPreloading();
                    reply.writeNoException();
                    reply.writeInt(preloading ? 1 : 0);
                    return true;
                case TRANSACTION_isReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean ready = isReady();
                    reply.writeNoException();
                    reply.writeInt(ready ? 1 : 0);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_addMessageListener:
                    data.enforceInterface(DESCRIPTOR);
                    addMessageListener(IAfuPreloadMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeMessageListener:
                    data.enforceInterface(DESCRIPTOR);
                    removeMessageListener(IAfuPreloadMessageListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements IAfuPreloadService {
            private final IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, String text, IInterface listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (text != null) {
                        data.writeString(text);
                    }
                    if (listener != null) {
                        data.writeStrongBinder(listener.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startPreload(String apkPath) throws RemoteException {
                call(TRANSACTION_startPreload, apkPath == null ? "" : apkPath, null).recycle();
            }

            @Override
            public boolean isPreloading() throws RemoteException {
                Parcel reply = call(TRANSACTION_isPreloading, null, null);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel reply = call(TRANSACTION_isReady, null, null);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getState, null, null);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void addMessageListener(IAfuPreloadMessageListener listener) throws RemoteException {
                call(TRANSACTION_addMessageListener, null, listener).recycle();
            }

            @Override
            public void removeMessageListener(IAfuPreloadMessageListener listener) throws RemoteException {
                call(TRANSACTION_removeMessageListener, null, listener).recycle();
            }
        }
    }
}
