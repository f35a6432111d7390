// Stand-in for Google Pay's client (Google Play services' wallet is not served): the device can
// show the pay sheet; what the sheet answers is AutoResolveHelper's.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    /** The last request handed to the pay sheet, as JSON, for the host to see. */
    public static String lastRequest;
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(Boolean.TRUE);
    }

    /** Shows the pay sheet; the task ends once it is shown. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastRequest = request.json;
        return Tasks.forResult(null);
    }
}
