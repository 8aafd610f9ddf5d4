package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.torroren.goldt.mywifi.bean.entity.LanguageType;
import com.tencent.mmkv.MMKV;

import java.util.Locale;

/**
 * Applies the stored preferences to the app's resources.
 */
public class Settings {

    /**
     * Loads the language choice (a LanguageType code kept in MMKV under "language") and applies its
     * locale. FOLLOW_SYSTEM, the default, takes the system's locale.
     */
    public static void updatePreferences(Context context) {
        Locale locale;
        switch (MMKV.defaultMMKV().decodeInt("language", LanguageType.FOLLOW_SYSTEM)) {
            case LanguageType.ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case LanguageType.SIMPLE_CHINISE:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case LanguageType.TRADITIONAL_CHINESE:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                locale = Resources.getSystem().getConfiguration().locale;
                break;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
