package lib.picker.core.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Gives the picker a context in the language kept in LanguagePrefs, when one is kept. */
public final class LocaleWrapper {
    private LocaleWrapper() {
    }

    public static Context wrap(Context base) {
        String language = base.getSharedPreferences(LanguagePrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(LanguagePrefs.KEY_LANGUAGE, "");
        if (language.isEmpty()) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language.toLowerCase()));
        return base.createConfigurationContext(configuration);
    }
}
