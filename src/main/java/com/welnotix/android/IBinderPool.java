package com.welnotix.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder pool of the tools service: hands out the binder registered under a code (see RemoteBinderPool.BINDER_CODE_*).
 * <p>
 * Written out from its .aidl in the shape the AIDL tool gives it: the interface plus a Stub that
 * the service side extends. asInterface hands back the local binder; a binder of another process
 * (which would need the generated Parcel proxy) gives null.
 */
public interface IBinderPool extends IInterface {

    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "com.welnotix.android.IBinderPool";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBinderPool) {
                return (IBinderPool) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
