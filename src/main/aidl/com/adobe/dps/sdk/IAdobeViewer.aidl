package com.adobe.dps.sdk;

import android.os.Bundle;
import com.adobe.dps.sdk.IBindingListener;

/**
 * The interface a bound SDK client calls. Every call answers with a Bundle carrying SUCCESS and,
 * where there is one, RESULT or RESULTS. The method order fixes the transaction codes.
 */
interface IAdobeViewer {
    Bundle initialize(in Bundle b);

    Bundle query(String classType, in Bundle b);

    Bundle bind(String ipcId, IBindingListener l);

    Bundle unbind(String ipcId, IBindingListener l);

    Bundle action(String ipcId, String action, in Bundle b);
}
