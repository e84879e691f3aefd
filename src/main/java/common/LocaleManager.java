package common;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's language to a context: the one kept in the app's preferences, else the
 * device's.
 */
public class LocaleManager {
    static final String PREFERENCES = "Locale_Preferences";
    static final String LANGUAGE = "language";

    public static Context wrap(Context base) {
        // A stored language code wins; otherwise the device's language is used.
        String language = base.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(LANGUAGE, Locale.getDefault().getLanguage());
        // A copy, so the base context's configuration is left as it was.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // Built from a language alone, with no country.
        configuration.setLocale(new Locale(language));
        return base.createConfigurationContext(configuration);
    }
}
