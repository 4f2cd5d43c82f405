package com.obteria.client.core.dynamic;

import android.os.IInterface;

/**
 * Binder interface registered under the IObjectWrapper descriptor.
 *
 */
public interface ObjectWrapper extends IInterface {

}
