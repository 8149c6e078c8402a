/*
 * Posted by PurchaseTask when the purchase request throws; it shows a connectivity toast on the
 * handler's thread and leaves the progress bar and the hidden send button as they are.
 */
package com.pelrivo.pelrivo;

import android.widget.Toast;

class PurchaseErrorRunnable implements Runnable {
    final PurchaseTask purchaseTask;

    PurchaseErrorRunnable(PurchaseTask purchaseTask) {
        this.purchaseTask = purchaseTask;
    }

    @Override
    public void run() {
        Toast.makeText(purchaseTask.confirmListener.payoutListener.view.getContext(), "Unable To Process Request Make sure you are connected to internet and try again", Toast.LENGTH_SHORT).show();
    }
}
