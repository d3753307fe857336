/*
 * Binder IPC contract with one call that maps an integer code to an IBinder, written in the
 * standard AIDL shape. The serving side subclasses Stub, whose onTransact unmarshals getBinder
 * calls. Callers use asInterface, which returns the local object in the same process or a Proxy
 * that marshals the call across processes. Both sides rely on the same descriptor string and
 * transaction code.
 */
package com.selnevik.liby.adspace;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMltBinderPool extends IInterface {
    IBinder getBinder(int binderCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IMltBinderPool {
        /**
         * Transaction id for getBinder; the Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_getBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers the descriptor so that queryLocalInterface in the same process returns
            // this object instead of a Proxy.
            this.attachInterface(this, "com.selnevik.liby.adspace.IMltBinderPool");
        }

        public static IMltBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.selnevik.liby.adspace.IMltBinderPool");
                // A local match is used directly; anything else, such as a remote binder, gets
                // wrapped in a Proxy.
                return iin != null && iin instanceof IMltBinderPool ? (IMltBinderPool) iin : new Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.selnevik.liby.adspace.IMltBinderPool");
                    return true;
                case TRANSACTION_getBinder:
                    // Reads happen in the order the Proxy wrote: interface token first, then the
                    // int code.
                    data.enforceInterface("com.selnevik.liby.adspace.IMltBinderPool");
                    int _arg0 = data.readInt();
                    IBinder _result = this.getBinder(_arg0);
                    // Writing the no-exception header first lets the Proxy's readException pass
                    // before it reads the binder.
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMltBinderPool {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public IBinder getBinder(int binderCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.selnevik.liby.adspace.IMltBinderPool");
                    _data.writeInt(binderCode);
                    this.remote.transact(Stub.TRANSACTION_getBinder, _data, _reply, 0);
                    // Rethrows an exception written by the remote side; readStrongBinder then
                    // yields the returned binder, which may be null.
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
