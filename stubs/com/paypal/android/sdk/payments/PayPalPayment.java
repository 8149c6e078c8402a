// Stand-in for the PayPal payments SDK (a billing service, nothing to reach from here): a payment handed to it comes
// back at once as the confirmation JSON that paypal_payment_detail reads, {"response":{"id":..,"state":..}}. Its
// state is "approved" only when a test's own call to approveNextPayment() came first; otherwise it is "created".
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.UUID;

public class PayPalPayment {

    private static boolean approveNext;

    /**
     * The amount is ignored. The SDK's constructor also takes currency, description and intent.
     */
    public PayPalPayment(BigDecimal amount) {
    }

    /** For tests: the next payment is approved (once). */
    public static synchronized void approveNextPayment() {
        approveNext = true;
    }

    /** Makes the payment and returns its confirmation. */
    public JSONObject pay() throws JSONException {
        boolean approved;
        synchronized (PayPalPayment.class) {
            approved = approveNext;
            approveNext = false;
        }
        JSONObject response = new JSONObject();
        response.put("id", "PAY-" + UUID.randomUUID());
        response.put("state", approved ? "approved" : "created");
        return new JSONObject().put("response", response);
    }
}
