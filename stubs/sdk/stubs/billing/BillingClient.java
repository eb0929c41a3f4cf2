package stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment services the payment page hands a purchase to (Alipay, PayPal,
 * UnionPay): no payment can be made here, so every purchase answers unpaid.
 */
public class BillingClient {

    public interface PurchaseListener {
        void onResult(boolean paid, String productCode);
    }

    /** channel: "alipay", "paypal" or "unionpay". */
    public static void purchase(Activity activity, String channel, final String productCode,
                                final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false, productCode);
            }
        });
    }
}
