package com.belvodex.ipb.base.util;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Locales of the platform.
 */
public class I18n {

    /** Locale of the current request or user; the default locale when none is set. */
    public Locale getLocale() {
        // Falls back to the JVM default locale when no locale is bound to the thread.
        return LocaleContextHolder.getLocale();
    }

    /** Locale used when a user has none. */
    public static Locale getDefaultLocale() {
        // The JVM default, not any per-user setting.
        return Locale.getDefault();
    }
}
