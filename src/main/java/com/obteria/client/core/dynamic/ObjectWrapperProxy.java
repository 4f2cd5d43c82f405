/*
 * Wraps a binder from another process so it can be used as an ObjectWrapper.
 */
package com.obteria.client.core.dynamic;

import android.os.IBinder;

final class ObjectWrapperProxy implements ObjectWrapper {
    private IBinder remote;

    ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
