/*
 * Persistent JPA entity for the metadata of one product file: its document name, repository id and
 * path, document type, subsystem, product code and validity dates. Its identity comes from
 * BaseEntity, and every member is a plain field with a getter and setter and no checks.
 */
package com.belvodex.epb.ipb.efolder.domain;

import com.belvodex.ipb.base.datatypes.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;

/**
 * A product file kept in the file repository, in effect from effectiveAt until expiresAt; a null
 * expiresAt never expires.
 */
@Entity
public class EfolderProductFileEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private String documentName;
    private String fileRepositoryId;
    private String filePath;
    private String docType;
    private String subsystem;
    private String productCd;
    /**
     * Neither date setter checks the other date, so nothing here keeps effectiveAt before
     * expiresAt.
     */
    private Date effectiveAt;
    private Date expiresAt;

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getFileRepositoryId() {
        return fileRepositoryId;
    }

    public void setFileRepositoryId(String fileRepositoryId) {
        this.fileRepositoryId = fileRepositoryId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getProductCd() {
        return productCd;
    }

    public void setProductCd(String productCd) {
        this.productCd = productCd;
    }

    public Date getEffectiveAt() {
        return effectiveAt;
    }

    public void setEffectiveAt(Date effectiveAt) {
        this.effectiveAt = effectiveAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }
}
