// Stand-in for the Samsung accessory SDK's SA entry point, which no registry serves here. The watch link is a
// device: initialising it succeeds and does nothing else.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
