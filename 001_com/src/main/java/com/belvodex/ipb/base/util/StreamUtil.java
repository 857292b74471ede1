package com.belvodex.ipb.base.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed. A runtime exception from close still propagates.
                closeable.close();
            } catch (IOException e) {
                // nothing to do: the stream is done with
            }
        }
    }
}
