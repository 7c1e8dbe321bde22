package com.anjlab.android.iab.v3;

/** Stand-in for the billing library's purchase data. */
public class PurchaseInfo {
    public final String purchaseData;

    public PurchaseInfo(String purchaseData) {
        this.purchaseData = purchaseData;
    }
}
