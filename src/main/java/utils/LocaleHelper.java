/*
 * Switches the process default locale and this context's resources to a language code such as
 * "fr".
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's language. */
public final class LocaleHelper {
    private LocaleHelper() { }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copying the current configuration keeps all its other fields, so only the locale changes
        // when updateConfiguration applies it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
