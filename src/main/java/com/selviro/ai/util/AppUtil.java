/*
 * Reads device and package values and opens external screens: app settings, a browser URL, and the
 * policy and agreement pages. Page URLs come from SettingsManager for the app locale's language.
 * In dark mode the dark variant is used when one is listed. Every launch goes through startSafely,
 * so a missing handler is logged instead of thrown.
 */
package com.selviro.ai.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.selviro.ai.manager.SettingsManager;

public class AppUtil {
    private static final String TAG = "AppUtil";

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName and a missing package both give an empty string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens this app's page in the system settings (e.g. after a permission was denied for good). */
    public static void jumpToAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        startSafely(activity, intent);
    }

    public static void jumpWebBrowser(Context context, String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context open the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSafely(context, intent);
    }

    /** The privacy policy in the app language (dark page in dark mode), as SettingsManager lists it. */
    public static void jumpPrivacyPolicy(Context context) {
        String lang = MultiLanguageUtil.getAppLocale().getLanguage();
        SettingsManager settings = SettingsManager.getInstance();
        // In light mode the dark lookup is skipped. An empty dark URL falls back to the regular
        // page: in dark mode with no dark URL for the language, getPolicyUrl(lang) is opened.
        String url = ThemeUtil.isDarkMode(context) ? settings.getDarkPolicyUrl(lang) : "";
        // If the regular URL is empty too, jumpWebBrowser returns without opening anything.
        jumpWebBrowser(context, StringUtil.isNullOrEmpty(url) ? settings.getPolicyUrl(lang) : url);
    }

    /** The user agreement in the app language (dark page in dark mode), as SettingsManager lists it. */
    public static void jumpUserAgreement(Context context) {
        String lang = MultiLanguageUtil.getAppLocale().getLanguage();
        SettingsManager settings = SettingsManager.getInstance();
        String url = ThemeUtil.isDarkMode(context) ? settings.getDarkAgreementUrl(lang) : "";
        // Same fallback as the policy page: the dark agreement if it is non-empty, otherwise the
        // regular one.
        jumpWebBrowser(context, StringUtil.isNullOrEmpty(url) ? settings.getAgreementUrl(lang) : url);
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "no activity for " + intent);
        }
    }
}
