package com.welnotix.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Link-mic heartbeat kept running in the tools process.
 * <p>
 * Written out from its .aidl in the shape the AIDL tool gives it: the interface plus a Stub that
 * the service side extends. asInterface hands back the local binder; a binder of another process
 * (which would need the generated Parcel proxy) gives null.
 */
public interface ILianmaiInterface extends IInterface {

    void startAudioHeatBeat(long userId, long roomId) throws RemoteException;

    void stopAudioHeatBeat() throws RemoteException;

    abstract class Stub extends Binder implements ILianmaiInterface {
        private static final String DESCRIPTOR = "com.welnotix.android.ILianmaiInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILianmaiInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILianmaiInterface) {
                return (ILianmaiInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
