package com.belvodex.ipb.base.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads localized texts.
 */
public final class ResourceBundleUtils {

    private ResourceBundleUtils() {
    }

    /** The text of the key in the bundle for the locale, or defaultValue when there is none. */
    public static String getString(String bundleBaseName, Locale locale, String key, String defaultValue) {
        try {
            // Both a missing bundle and a missing key throw MissingResourceException, so either
            // gives defaultValue.
            return ResourceBundle.getBundle(bundleBaseName, locale).getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
