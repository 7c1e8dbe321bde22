/*
 * Unlike the library, no Play store is contacted. initialize and purchase post their callbacks to
 * the main looper. A purchase or subscription succeeds only for products recorded by
 * recordPurchase, and fails otherwise through onBillingError with code 3. handleActivityResult
 * always returns false.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play billing library (there is no store here). It answers unpaid: nothing is
 * purchased or subscribed, and a purchase or subscription fails through onBillingError. Only a
 * test's own call to {@link #recordPurchase} makes a product bought.
 */
public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String STORE = "billing_stand_in";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences purchased;
    private final IBillingHandler billingHandler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        purchased = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** For tests only: the store records productId as bought. */
    public static void recordPurchase(Context context, String productId) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(productId, true).apply();
    }

    public void initialize() {
        handler.post(billingHandler::onBillingInitialized);
    }

    public boolean isPurchased(String productId) {
        return purchased.getBoolean(productId, false);
    }

    public boolean purchase(Activity activity, String productId) {
        handler.post(() -> {
            if (purchased.getBoolean(productId, false)) {
                billingHandler.onProductPurchased(productId, new TransactionDetails(productId, new PurchaseInfo("{\"productId\":\"" + productId + "\"}")));
            } else {
                billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return true;
    }

    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    public boolean consumePurchase(String productId) {
        boolean wasPurchased = purchased.getBoolean(productId, false);
        purchased.edit().remove(productId).apply();
        return wasPurchased;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
