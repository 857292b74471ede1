package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * Folder of documents; its allowed types limit which document types it can hold.
 */
@CanInvoke
public interface Folder extends AbstractStorable{

    /**
     * Reports whether the folder is archived.
     */
    boolean isArchived();

    /**
     * Return count of allowed document types. Method is used to count before retrieving document types.
     * @return
     */
    int getAllowedTypesCount();

    /**
     * Returns the full type list; it may throw EFolderException, unlike the count method.
     */
    DocumentType[] getAllowedTypes() throws EFolderException;

    void setAllowedTypes(DocumentType[] allowedTypes);

    /**
     * Returns data object that is represented by this folder
     * @return
     */
    Folder getDataObject() throws EFolderException;

    String getI18nInfo();

    String getI18nName();

}
