/* Stand-in for Google Play billing (a billing service, not rebuilt), with a plain API of its own:
 * every purchase answers unpaid (USER_CANCELED) unless a test's own call has set it paid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    private static boolean paid = false;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode);
    }

    /**
     * The context is ignored and no connection is made; Play Billing needs startConnection to
     * finish before launchBillingFlow.
     */
    public BillingClient(Context context) {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Answers, posted to the main thread, as the store's purchase screen would. */
    public void launchBillingFlow(Activity activity, String sku, final PurchasesUpdatedListener listener) {
        final int responseCode = paid ? OK : USER_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode);
            }
        });
    }
}
