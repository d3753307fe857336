/*
 * Checks that IMltBinderPool calls survive a real Binder transaction: a proxy built over a
 * non-local binder forwards getBinder(code) to the stub and brings back the stub's answer.
 */
package com.selnevik.liby.adspace;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMltBinderPoolTest {
    @Test
    public void binderByItsCodeAcrossATransaction() throws RemoteException {
        final IBinder banner = new Binder();
        final IMltBinderPool.Stub pool = new IMltBinderPool.Stub() {
            @Override
            public IBinder getBinder(int binderCode) {
                return binderCode == 1 ? banner : null;
            }
        };
        // A binder that is not local: its transactions reach the pool as another process's would
        final IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return pool.transact(code, data, reply, flags);
            }
        };
        // The wrapper is a different Binder from the stub, so asInterface wraps it in a proxy that
        // marshals each call.
        final IMltBinderPool proxy = IMltBinderPool.Stub.asInterface(remote);
        // Proves later calls go through the proxy rather than straight to the stub.
        assertNotSame(pool, proxy);
        assertSame(banner, proxy.getBinder(1));
        // A null binder must also survive the reply parcel.
        assertNull(proxy.getBinder(2));
    }
}
