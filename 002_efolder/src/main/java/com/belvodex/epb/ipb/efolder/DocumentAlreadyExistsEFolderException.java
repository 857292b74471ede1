/*
 * Checked exception type for a document that already exists; it only passes its message and cause
 * to the parent.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.Internal;

@Internal
public class DocumentAlreadyExistsEFolderException extends EFolderException {

    public DocumentAlreadyExistsEFolderException(String message, Throwable cause) {
        super(message, cause);
    }

}
