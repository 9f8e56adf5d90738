package com.adobe.dps.sdk;

import android.os.Bundle;

/**
 * A client's listener for changes of a bound object. The service keys each binding by getId(),
 * and sends each change as a Bundle with IPC_ID, PROPERTY_NAME and NEW_VALUE.
 */
interface IBindingListener {
    String getId();

    void onUpdate(in Bundle update);
}
