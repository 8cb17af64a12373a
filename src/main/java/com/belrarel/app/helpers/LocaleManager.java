/*
 * Saves the chosen language code in private shared preferences and builds contexts whose
 * configuration uses it. Each screen calls setLocale as its base context is attached, which reads
 * the saved code. setNewLocale saves a new code and then applies it, so screens opened later read
 * the new code through setLocale.
 */
package com.belrarel.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belrarel.app.utils.Constants;

import java.util.Locale;

/**
 * Keeps the language the user picked in the app's preferences and applies it to a context, so
 * every screen and request follows that language rather than the device's.
 */
public class LocaleManager {

    /**
     * Returns a new context, and only that context carries the locale, so callers must use the
     * returned one.
     */
    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // Saved before applying, so a screen created after this call reads the new code.
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    /**
     * English until the user picks another language.
     */
    public static String getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        return pref.getString(Constants.LANGUAGE_KEY, Constants.LANGUAGE_ENGLISH);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences pref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        pref.edit().putString(Constants.LANGUAGE_KEY, language).apply();
    }

    private static Context updateResources(Context context, String language) {
        // A bare language code yields a locale with no country part.
        Locale locale = new Locale(language);
        // This changes the default for the whole process, so anything formatted with
        // Locale.getDefault() follows the chosen language too.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Only the new context takes the language: the resources handed in may be shared with
        // the next screens, which would then open in this language whatever is stored later.
        return context.createConfigurationContext(config);
    }
}
