// Stand-in for the Samsung accessory SDK's SsdkUnsupportedException, which no registry serves here.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
