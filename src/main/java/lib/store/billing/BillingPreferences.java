package lib.store.billing;

import android.content.Context;
import android.os.Environment;

import com.belrivio.firebase.utils.TinyDB;

import java.io.File;

/**
 * What the store has recorded as bought, read from the flags a purchase writes (REMOVE_ADS), and
 * how many pages the free version has saved.
 */
public class BillingPreferences {
    private final TinyDB tinyDB;

    public BillingPreferences(Context context) {
        tinyDB = new TinyDB(context);
    }

    public boolean isPurchased(String productId) {
        return tinyDB.getBoolean(productId);
    }

    /** The pages and cards saved in the document folders (not the hidden PDF and text folders). */
    public int getImageCount() {
        File[] folders = new File(Environment.getExternalStorageDirectory(), ".DocScanner")
                .listFiles(folder -> folder.isDirectory() && !folder.getName().startsWith("."));
        int count = 0;
        for (File folder : folders == null ? new File[0] : folders) {
            String[] pages = folder.list((dir, name) -> !name.startsWith("."));
            count += pages == null ? 0 : pages.length;
        }
        return count;
    }
}
