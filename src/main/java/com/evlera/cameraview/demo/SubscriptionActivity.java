/*
 * Runs the ad-free subscription purchase through BillingProcessor, which is created and
 * initialized in onCreate and released in onDestroy. Close, Back and a completed purchase all end
 * in leave. leave opens the documents screen first only when the intent carries "splash".
 */
package com.evlera.cameraview.demo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.belrivio.firebase.utils.TinyDB;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * Offers the ad-free subscription. A purchase records REMOVE_ADS and returns GOT_RESULT
 * "subscribed"; closing returns RESULT_CANCELED, or, when opened with "splash", goes on to the
 * documents.
 */
public class SubscriptionActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        billingProcessor = new BillingProcessor(this, getString(R.string.LICENSE_KEY), this);
        billingProcessor.initialize();
        // The purchase flow starts from this button, and its outcome arrives in onProductPurchased
        // or onBillingError.
        findViewById(R.id.btnSubscribe).setOnClickListener(v -> billingProcessor.subscribe(this, getString(R.string.SUBSCRIPTION_ID)));
        findViewById(R.id.btnClose).setOnClickListener(v -> close());
    }

    private boolean openedFromSplash() {
        return getIntent() != null && getIntent().hasExtra("splash");
    }

    private void close() {
        // Set before leave so the caller sees a cancel even when the documents screen is opened
        // next.
        setResult(RESULT_CANCELED);
        leave();
    }

    private void leave() {
        if (openedFromSplash()) {
            startActivity(new Intent(this, ExplorerHomeActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so it gives the same result as the close button.
        close();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Written to the default preferences through TinyDB, not to the AppPreferences file.
        new TinyDB(this).putBoolean("REMOVE_ADS", true);
        setResult(RESULT_OK, new Intent().putExtra("GOT_RESULT", "subscribed"));
        leave();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // An error only shows a message, and the screen stays open for another try or for closing.
        Toast.makeText(this, R.string.subscription_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }
}
