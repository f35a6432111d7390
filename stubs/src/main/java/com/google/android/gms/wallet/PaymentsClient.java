// Stand-in for Google Pay's client (Google Play services' wallet is not served): the device can
// show the pay sheet but holds no saved payment method; what the sheet answers is AutoResolveHelper's.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {
    /** The last request handed to the pay sheet, as JSON, for the host to see. */
    public static String lastRequest;
    /** Ready, unless the request asks for an existing payment method: the device has none. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            return Tasks.forResult(!new JSONObject(request.json).optBoolean("existingPaymentMethodRequired"));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    /** Shows the pay sheet; the task ends once it is shown. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastRequest = request.json;
        // Always succeeds with null; the library's task carries PaymentData or an exception to
        // resolve.
        return Tasks.forResult(null);
    }
}
