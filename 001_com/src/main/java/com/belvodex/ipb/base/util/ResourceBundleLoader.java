package com.belvodex.ipb.base.util;

import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads resource bundles from the class path.
 */
public class ResourceBundleLoader {

    /**
     * @param bundlePath base name of the bundle, with slashes
     * @param localized  true for the bundle of the current locale, false for the base bundle
     * @throws IOException when the bundle does not exist
     */
    public ResourceBundle load(String bundlePath, boolean localized) throws IOException {
        try {
            // The localized branch takes the locale of the request or user through I18n. The other
            // asks for Locale.ROOT.
            return localized ? ResourceBundle.getBundle(bundlePath, new I18n().getLocale())
                    : ResourceBundle.getBundle(bundlePath, Locale.ROOT);
        } catch (MissingResourceException e) {
            // Turns the unchecked error into the declared IOException and keeps the cause.
            throw new IOException("Resource bundle not found: " + bundlePath, e);
        }
    }
}
