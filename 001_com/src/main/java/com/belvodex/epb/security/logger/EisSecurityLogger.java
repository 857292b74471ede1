package com.belvodex.epb.security.logger;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for logging library. Used for consistent logging among all epb-security module.
 */
@CanInvoke
public final class EisSecurityLogger {

    /**
     * Created lazily on first getLog(); the synchronized getter ensures only one instance is ever
     * built.
     */
    private static EisSecurityLogger INSTANCE;
    private Logger log;

    private EisSecurityLogger() {
        // All messages go to one fixed logger name rather than a per-class logger, so logging
        // configuration can route them together.
        this.log = LoggerFactory.getLogger("eis.security.logger");
    }

    /**
     * Returns a reference to the singleton instance of the <code>EisSecurityLogger</code>.
     *
     * @return A reference to a EisSecurityLogger.
     */
    public synchronized static EisSecurityLogger getLog() {
        // Without synchronization on getLog(), two threads could each create an instance here.
        if (INSTANCE == null) {
            INSTANCE = new EisSecurityLogger();
        }
        return INSTANCE;
    }

    /* Shortcut methods with consistent interface and implementation. Provide both "string" and "templated" message  variants. */
    /**
     * Logs a string message using <tt>DEBUG</tt> level.
     *
     * @param o string message to be logged
     */
    public void debug(final Object o) {
        // Builds the string even when DEBUG is off; callers with costly messages should check
        // isDebugEnabled() first.
        this.log.debug(o.toString());
    }

    /**
     * Logs a <tt>DEBUG</tt> message together with exception stack trace.
     *
     * @param o An object to log using <tt>toString()<tt> method.
     * @param t throwable to be logged
     */
    public void debug(final Object o, final Throwable t) {
        // A null o throws NullPointerException here before anything is logged, as in every
        // Object-based overload.
        this.log.debug(o.toString(), t);
    }

    /**
     * Logs a <tt>DEBUG</tt> message with given template and arguments.
     * If template is <code>null</code> an empty message is logged.
     *
     * @param pattern template
     * @param args    arguments
     */
    public void debug(final String pattern, final Object... args) {
        // The message is formatted even when DEBUG is disabled, because format() runs before the
        // level check inside the logger.
        this.log.debug(format(pattern, args));
    }

    /**
     * Logs a string message using <tt>INFO</tt> level.
     *
     * @param o string message to be logged
     */
    public void info(final Object o) {
        this.log.info(o.toString());
    }

    /**
     * Logs an <tt>INFO</tt> message together with exception stack trace.
     *
     * @param o An object to log using <tt>toString()<tt> method.
     * @param t throwable to be logged
     */
    public void info(final Object o, final Throwable t) {
        this.log.info(o.toString(), t);
    }

    /**
     * Logs an <tt>INFO</tt> message with given template and arguments.
     * If template is <code>null</code> an empty message is logged.
     *
     * @param pattern template
     * @param args    arguments
     */
    public void info(final String pattern, final Object... args) {
        // A single String argument with no extra args selects the info(Object) overload, not this
        // one, so it is not passed through MessageFormat.
        this.log.info(format(pattern, args));
    }

    /**
     * Logs a string message using <tt>ERROR</tt> level.
     *
     * @param o string message to be logged
     */
    public void error(final Object o) {
        this.log.error(o.toString());
    }

    /**
     * Logs an <tt>ERROR</tt> message together with exception stack trace.
     *
     * @param o An object to log using <tt>toString()<tt> method.
     * @param t throwable to be logged
     */
    public void error(final Object o, final Throwable t) {
        this.log.error(o.toString(), t);
    }

    /**
     * Logs an <tt>ERROR</tt> message with given template and arguments.
     * If template is <code>null</code> an empty message is logged.
     *
     * @param pattern template
     * @param args    arguments
     */
    public void error(final String pattern, final Object... args) {
        this.log.error(format(pattern, args));
    }

    /**
     * Logs a string message using <tt>WARN</tt> level.
     *
     * @param o string message to be logged
     */
    public void warn(final Object o) {
        this.log.warn(o.toString());
    }

    /**
     * Logs a <tt>WARN</tt> message together with exception stack trace.
     *
     * @param o An object to log using <tt>toString()<tt> method.
     * @param t throwable to be logged
     */
    public void warn(final Object o, final Throwable t) {
        this.log.warn(o.toString(), t);
    }

    /**
     * Logs a <tt>WARN</tt> message with given template and arguments.
     * If template is <code>null</code> an empty message is logged.
     *
     * @param pattern template
     * @param args    arguments
     */
    public void warn(final String pattern, final Object... args) {
        this.log.warn(format(pattern, args));
    }

    /**
     * Logs a string message using <tt>TRACE</tt> level.
     *
     * @param o string message to be logged
     */
    public void trace(final Object o) {
        this.log.trace(o.toString());
    }

    /**
     * Logs a <tt>TRACE</tt> message together with exception stack trace.
     *
     * @param o An object to log using <tt>toString()<tt> method.
     * @param t throwable to be logged
     */
    public void trace(final Object o, final Throwable t) {
        this.log.trace(o.toString(), t);
    }

    /**
     * Logs a <tt>TRACE</tt> message with given template and arguments.
     * If template is <code>null</code> an empty message is logged.
     *
     * @param pattern template
     * @param args    arguments
     */
    public void trace(final String pattern, final Object... args) {
        this.log.trace(format(pattern, args));
    }

    /**
     * Method to check whether debugging is currently enabled.
     *
     * @return return true if debug log level is set
     */
    public boolean isDebugEnabled() {
        return this.log.isDebugEnabled();
    }

    /**
     * Method to check whether info is currently enabled.
     *
     * @return return true if info log level is set
     */
    public boolean isInfoEnabled() {
        return this.log.isInfoEnabled();
    }

    /**
     * Unlike the other level checks there is no isErrorEnabled(); error messages are always
     * formatted and passed on.
     */
    public boolean isWarnEnabled() {
        return this.log.isWarnEnabled();
    }

    /**
     * Method to check whether trace is currently enabled.
     *
     * @return return true if trace log level is set
     */
    public boolean isTraceEnabled() {
        return this.log.isTraceEnabled();
    }

    /**
     * Formats given template to string using argument values.
     *
     * @param pattern template
     * @param args    arguments
     * @return formatted string as string
     */
    private synchronized String format(final String pattern, Object... args) {
        // A null pattern gives an empty message rather than an exception.
        if (pattern != null) {
            // MessageFormat treats single quotes as escapes, so a pattern with an apostrophe loses
            // it unless it is doubled. For example "can't {0}" prints "cant {0}".
            return MessageFormat.format(pattern, args);
        }
        return "";
    }

}
