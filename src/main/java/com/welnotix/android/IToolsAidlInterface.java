package com.welnotix.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls into the tools process: overlay animation, gift downloads, the room heartbeats and the multi-PK room entry.
 * <p>
 * Written out from its .aidl in the shape the AIDL tool gives it: the interface plus a Stub that
 * the service side extends. asInterface hands back the local binder; a binder of another process
 * (which would need the generated Parcel proxy) gives null.
 */
public interface IToolsAidlInterface extends IInterface {

    void setName(String url) throws RemoteException;

    void startTools() throws RemoteException;

    void pauseTools() throws RemoteException;

    void finishTools() throws RemoteException;

    void setDelay(long roomId) throws RemoteException;

    void setMode(int connectServerType) throws RemoteException;

    void setOffset(long roomId) throws RemoteException;

    void setDuration(long roomId) throws RemoteException;

    void resetTools() throws RemoteException;

    void clearTools() throws RemoteException;

    void refreshTools() throws RemoteException;

    void setInterval(long roomId) throws RemoteException;

    void exit() throws RemoteException;

    abstract class Stub extends Binder implements IToolsAidlInterface {
        private static final String DESCRIPTOR = "com.welnotix.android.IToolsAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IToolsAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IToolsAidlInterface) {
                return (IToolsAidlInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
