/*
 * Checked exception used across the document and folder contracts; each constructor passes its
 * arguments straight to the matching Exception constructor.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.Internal;

@Internal
public class EFolderException extends Exception {

    public EFolderException() {
    }

    public EFolderException(String string, Throwable cause) {
        super(string, cause);
    }

    public EFolderException(String message) {
        super(message);
    }

    public EFolderException(Throwable cause) {
        super(cause);
    }


}
