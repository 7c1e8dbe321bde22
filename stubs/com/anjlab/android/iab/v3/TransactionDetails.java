package com.anjlab.android.iab.v3;

/** Stand-in for the billing library's record of a purchase. */
public class TransactionDetails {
    public final String productId;
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(String productId, PurchaseInfo purchaseInfo) {
        this.productId = productId;
        this.purchaseInfo = purchaseInfo;
    }
}
