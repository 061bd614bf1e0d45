/*
 * Binder interface the service process uses to push preload events into the app process. Stub is
 * the receiving side: its constructor attaches the descriptor so that asInterface in the same
 * process returns the object itself, and onTransact decodes each transaction code into the
 * matching method call. Proxy2 is the sending side: it writes the interface token and arguments in
 * a fixed order and performs a synchronous transact. For each code, the write order in Proxy2 and
 * the read order in onTransact must match.
 */
package alnevik.afu.core.preload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAfuPreloadMessageListener extends IInterface {

    void onStart(String apkId) throws RemoteException;

    void onFinish(String apkId) throws RemoteException;

    void onError(String apkId, int errorCode, int progress) throws RemoteException;

    void onError(String apkId, int errorCode, String responseStr) throws RemoteException;

    void onDone(String apkId) throws RemoteException;

    abstract class Stub extends Binder implements IAfuPreloadMessageListener {
        /**
         * Codes shared by Proxy2 and onTransact; they start at 1, which is
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onFinish = 2;
        /**
         * The two onError overloads need separate codes, because Binder dispatches by code, not by
         * signature.
         */
        static final int TRANSACTION_onErrorCode = 3;
        static final int TRANSACTION_onErrorMessage = 4;
        static final int TRANSACTION_onDone = 5;
        /**
         * Written as the interface token by Proxy2, checked by enforceInterface, and used as the
         * key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "alnevik.afu.core.preload.IAfuPreloadMessageListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process the Stub itself comes back, so calls
         * are plain Java calls; otherwise the binder is wrapped in Proxy2.
         */
        public static IAfuPreloadMessageListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IAfuPreloadMessageListener) {
                return (IAfuPreloadMessageListener) iface;
            }

            return new IAfuPreloadMessageListener.Stub.Proxy2(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the system's descriptor query, answered with DESCRIPTOR.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onStart: {
                        // enforceInterface throws SecurityException when the token does not match
                        // DESCRIPTOR.
                        data.enforceInterface(DESCRIPTOR);
                        onStart(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onFinish: {
                        data.enforceInterface(DESCRIPTOR);
                        onFinish(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onErrorCode: {
                        data.enforceInterface(DESCRIPTOR);
                        // Reads errorCode and then progress, the order Proxy2 writes them.
                        onError(data.readString(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onErrorMessage: {
                        data.enforceInterface(DESCRIPTOR);
                        onError(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onDone: {
                        data.enforceInterface(DESCRIPTOR);
                        onDone(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements IAfuPreloadMessageListener {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart(String apkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkId);
                    // Flag 0 makes the call synchronous, so the caller blocks until the remote
                    // onTransact returns; readException rethrows an exception the remote side
                    // wrote.
                    remote.transact(Stub.TRANSACTION_onStart, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinish(String apkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkId);
                    remote.transact(Stub.TRANSACTION_onFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String apkId, int errorCode, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkId);
                    data.writeInt(errorCode);
                    data.writeInt(progress);
                    remote.transact(Stub.TRANSACTION_onErrorCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String apkId, int errorCode, String responseStr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkId);
                    data.writeInt(errorCode);
                    data.writeString(responseStr);
                    remote.transact(Stub.TRANSACTION_onErrorMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDone(String apkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkId);
                    remote.transact(Stub.TRANSACTION_onDone, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of the interface; it returns the same descriptor the parcels carry.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }

    }

}
