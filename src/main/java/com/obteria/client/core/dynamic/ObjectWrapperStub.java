/*
 * Local Binder base for ObjectWrapper objects under the IObjectWrapper descriptor. The constructor
 * registers the object under it, asInterface maps an IBinder back to an ObjectWrapper, and
 * onTransact answers descriptor queries.
 */
package com.obteria.client.core.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base stub implementation for {@link ObjectWrapper}s.
 *
 */
public abstract class ObjectWrapperStub extends Binder implements ObjectWrapper {

    public ObjectWrapperStub() {
        // Registering makes queryLocalInterface in the same process return this object.
        this.attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }

    /**
     * Returns null for null, the local object when queryLocalInterface finds an ObjectWrapper, and
     * otherwise an ObjectWrapperProxy around the binder.
     */
    public static ObjectWrapper asInterface(IBinder obj) {
        ObjectWrapper proxy;
        if (obj == null) {
            proxy = null;
        } else {
            IInterface iInterface = obj.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterface == null || !(iInterface instanceof ObjectWrapper)) {
                proxy = new ObjectWrapperProxy(obj);
            } else {
                proxy = (ObjectWrapper) iInterface;
            }
        }
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (code) {
        // Only the descriptor query is answered here; any other code goes to Binder's default
        // handling.
        case IBinder.INTERFACE_TRANSACTION:
            reply.writeString("com.google.android.gms.dynamic.IObjectWrapper");
            result = true;
            break;
        default:
            result = super.onTransact(code, data, reply, flags);
        }

        return result;
    }
}
