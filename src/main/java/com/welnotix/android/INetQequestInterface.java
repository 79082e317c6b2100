package com.welnotix.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * New-user progress heartbeat kept running in the tools process.
 * <p>
 * Written out from its .aidl in the shape the AIDL tool gives it: the interface plus a Stub that
 * the service side extends. asInterface hands back the local binder; a binder of another process
 * (which would need the generated Parcel proxy) gives null.
 */
public interface INetQequestInterface extends IInterface {

    void request(String roomId, String token) throws RemoteException;

    void create() throws RemoteException;

    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements INetQequestInterface {
        private static final String DESCRIPTOR = "com.welnotix.android.INetQequestInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INetQequestInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INetQequestInterface) {
                return (INetQequestInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
