package com.selviro.ai.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app language chosen in the AI settings. An empty language means "follow the system".
 */
public class MultiLanguageUtil {
    private static final String SP_LANGUAGE = "language_setting";
    private static final String SP_COUNTRY = "country_setting";

    /** The saved app language, Locale("") when none is saved or the module is not set up yet. */
    public static Locale getLanguageSetting() {
        if (ContextUtil.getAppContext() == null) {
            return new Locale("");
        }
        String language = SpUtil.getInstance().getString(SP_LANGUAGE, "");
        String country = SpUtil.getInstance().getString(SP_COUNTRY, "");
        return new Locale(language, country);
    }

    public static void saveLanguageSetting(Locale locale) {
        SpUtil.getInstance().putString(SP_LANGUAGE, locale.getLanguage());
        SpUtil.getInstance().putString(SP_COUNTRY, locale.getCountry());
    }

    /** The system's first preferred locale, regardless of the app setting. */
    public static Locale getSysPreferredLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        }
        return Locale.getDefault();
    }

    /** The locale in effect: the saved one, or the system's when none is saved. */
    public static Locale getAppLocale() {
        Locale locale = getLanguageSetting();
        return StringUtil.isNullOrEmpty(locale.getLanguage()) ? getSysPreferredLocale() : locale;
    }

    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(getAppLocale().getLanguage());
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Saves the language (empty = follow the system) and applies it to the context's resources
     * and the application's. Screens are recreated by the caller.
     */
    @SuppressWarnings("deprecation")
    public static void changeLanguage(Context context, String language, String country) {
        saveLanguageSetting(new Locale(language == null ? "" : language, country == null ? "" : country));
        Locale locale = getAppLocale();
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            apply(context.getApplicationContext().getResources(), locale);
        }
    }

    /** A screen's base context in the saved app language (unchanged when following the system). */
    public static Context attachBaseContext(Context base) {
        Locale locale = getLanguageSetting();
        if (StringUtil.isNullOrEmpty(locale.getLanguage())) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
