package lib.store.billing;

import android.content.Context;

import com.belrivio.firebase.utils.TinyDB;

/** What the store has recorded as bought, read from the flags a purchase writes (REMOVE_ADS). */
public class BillingPreferences {
    private final TinyDB tinyDB;

    public BillingPreferences(Context context) {
        tinyDB = new TinyDB(context);
    }

    public boolean isPurchased(String productId) {
        return tinyDB.getBoolean(productId);
    }
}
