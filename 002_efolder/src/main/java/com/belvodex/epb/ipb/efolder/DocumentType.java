package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * Document category; its code is the lookup key used by getDocumentTypeByCode.
 */
@CanInvoke
public interface DocumentType {

    /**
     * Name of this document type
     *
     * @return
     */
    String getName();

    /**
     * Returns code for this document type
     *
     * @return
     */
    String getCode();

    String getI18nInfo();

    String getI18nName();

    String getAsString();

    /**
     * Returns the underlying data object that this type wraps.
     */
    DocumentType getDataObject();

    /**
     * Flag that can be changed through the matching setter.
     */
    boolean isUsed();

    void setUsed(boolean used);

}
