/*
 * Marks a stored document that exposes its content size and MIME type.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public interface Document extends AbstractDocument {
    long getContentSize();

    String getMimeType();
}
