package com.welnotix.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls into the main process: forwards an IssueKey notification, closes the PK room dialog, reads the user id.
 * <p>
 * Written out from its .aidl in the shape the AIDL tool gives it: the interface plus a Stub that
 * the service side extends. asInterface hands back the local binder; a binder of another process
 * (which would need the generated Parcel proxy) gives null.
 */
public interface IMainAidlInterface extends IInterface {

    void sendBundle(android.os.Bundle data) throws RemoteException;

    void release() throws RemoteException;

    String getInfo() throws RemoteException;

    abstract class Stub extends Binder implements IMainAidlInterface {
        private static final String DESCRIPTOR = "com.welnotix.android.IMainAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMainAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMainAidlInterface) {
                return (IMainAidlInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
