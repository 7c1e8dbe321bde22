package lib.picker.core.helper;

/** Where the language chosen for the picker's texts is kept. */
public final class LanguagePrefs {
    public static final String PREFS_NAME = "language_prefs";
    public static final String KEY_LANGUAGE = "language";

    private LanguagePrefs() {
    }
}
