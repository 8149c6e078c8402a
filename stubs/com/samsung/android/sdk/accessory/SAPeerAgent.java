// Stand-in for the Samsung accessory SDK's SAPeerAgent, which no registry serves here: the watch at the other end
// of a connection; it keeps what the phone sends it.
package com.samsung.android.sdk.accessory;

import java.util.ArrayList;
import java.util.List;

public class SAPeerAgent {

    final List<String> received = new ArrayList<>();

    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }
}
