/*
 * Binder interface that declares no methods: DaemonStub answers only the standard descriptor query
 * and passes every other transaction code to Binder, so binding gives a live connection that
 * carries no calls.
 */
package com.weltetia.jdpush_new.keeplive;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DaemonInterface extends IInterface {
    public static abstract class DaemonStub extends Binder implements DaemonInterface
    {
        public DaemonStub() {
            // Registers this object under DESCRIPTOR, letting a same-process queryLocalInterface
            // return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
                // The system's interface-descriptor query; replying with DESCRIPTOR identifies
                // which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    static final String DESCRIPTOR = "com.weltetia.jdpush_new.keeplive.DaemonInterface";
}
