// Stand-in for the PayPal payments SDK (a billing service, nothing to reach from here): a payment handed to it comes
// back at once as the SDK's confirmation JSON, {"response":{"id":..,"state":..},"response_type":"payment"}. Its state
// is "approved" only when a test's own call to approveNextPayment() came first; otherwise it is "created" (not paid).
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.UUID;

public class PayPalPayment {

    private static boolean approveNext;

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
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
        response.put("id", "PAY-" + UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase());
        response.put("state", approved ? "approved" : "created");
        response.put("intent", "sale");
        JSONObject transaction = new JSONObject();
        transaction.put("amount", amount.toPlainString());
        transaction.put("currency_code", currencyCode);
        transaction.put("short_description", shortDescription);
        JSONObject confirmation = new JSONObject();
        confirmation.put("response", response);
        confirmation.put("payment", transaction);
        confirmation.put("response_type", "payment");
        return confirmation;
    }
}
