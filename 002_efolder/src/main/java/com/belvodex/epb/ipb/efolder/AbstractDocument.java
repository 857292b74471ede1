package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;

/**
 * Stored document record held in a folder, with a type, comment and audit fields; the folder and
 * type getters may fail with EFolderException.
 */
@CanInvoke
public interface AbstractDocument extends AbstractStorable {

    /**
     * Returns folder that contains document
     * @return
     */
    Folder getFolder() throws EFolderException;

    /**
     * Moves the document only in this object; nothing here persists the change.
     */
    void setFolder(Folder folder);

    /**
     * Returns type of this document
     * @return
     */
    DocumentType getDocType() throws EFolderException;

    /**
     * Changing the type here does not check it against the folder's allowed types.
     */
    void setDocType(DocumentType docType) ;

    /**
     * Returns documents comment
     * @return
     */
    String getComment();

    /**
     * Sets documents comment
     * @param comment
     */
    void setComment(String comment);

    /**
     * Login of user who created the database record for this document
     * @return
     */
    String getCreatedBy();

    /**
     * Date when the database record for this document was created
     * @return
     */
    Date getCreatedDate();

    /**
     * Login of user who modified the database record for this document
     * @return
     */
    String getModifiedBy();

    /**
     * Date when the database record for this document was modified
     * @return
     */
    Date getModifiedDate();

    /**
     * Returns  id of the owner of the document
     * @return
     */
    String getOwnerId();
}
