/*
 * Stores and reads the language code through StorageUtil and applies it by setting the default
 * Locale and updating the configuration of the given context's resources and of the application's
 * resources. loadLang re-applies the saved choice; setLang saves first and then applies.
 */
package com.pelrivo.pelrivo.Localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pelrivo.pelrivo.StorageUtil;

import java.util.Locale;

/**
 * Keeps the chosen language ("en" or "am") under "lang" in the app's preferences file and
 * applies it to the resources.
 */
public class LocaleHelper {

    public static void loadLang(Context context) {
        apply(context, new StorageUtil(context).getLanguage());
    }

    public static void setLang(Context context, String lang) {
        new StorageUtil(context).setLanguage(lang);
        apply(context, lang);
    }

    private static void apply(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // An Activity's Resources and the application's Resources are separate objects. Both are
        // updated so that strings loaded through either one follow the chosen locale.
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
