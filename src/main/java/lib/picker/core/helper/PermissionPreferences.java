/*
 * Remembers, in a private preferences file, which permission names have been requested; a name
 * never set reads as false.
 */
package lib.picker.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/** Which permissions the picker has asked for once already. */
public class PermissionPreferences {
    private final SharedPreferences preferences;

    public PermissionPreferences(Context context) {
        preferences = context.getSharedPreferences("picker_permissions", Context.MODE_PRIVATE);
    }

    public boolean isRequested(String permission) {
        return preferences.getBoolean(permission, false);
    }

    public void setRequested(String permission) {
        // apply writes asynchronously, so this returns without waiting for the disk.
        preferences.edit().putBoolean(permission, true).apply();
    }
}
