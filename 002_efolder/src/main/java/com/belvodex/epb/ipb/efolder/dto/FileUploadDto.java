/*
 * Carries one file upload: the attachment, the type and reference of the entity it belongs to, the
 * target folder, display and real file names, document type, comment, size and content type. The
 * constructor is protected, so instances come from FileUploadDtoBuilder in this package or from
 * subclasses; the builder fills in the derived values. There are no setters, so nothing is changed
 * after construction.
 */
package com.belvodex.epb.ipb.efolder.dto;

import com.belvodex.ipb.base.annotations.Internal;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;

@Internal
public class FileUploadDto {

    private Attachment file;
    private String entityType;
    private String entityRefNo;
    private String folderId;
    private String fileName;
    /**
     * The name carried by the attachment's data handler, whereas fileName may be a display name
     * supplied by the caller.
     */
    private String realFileName;
    private String documentType;
    private String comment;
    /**
     * Zero when the size could not be determined.
     */
    private long fileSize;
    private String contentType;

    protected FileUploadDto(Attachment file, String entityType, String entityRefNo, String folderId, String fileName, String realFileName, String documentType, String comment, long fileSize, String contentType) {
        this.file = file;
        this.entityType = entityType;
        this.entityRefNo = entityRefNo;
        this.folderId = folderId;
        this.fileName = fileName;
        this.realFileName = realFileName;
        this.documentType = documentType;
        this.comment = comment;
        this.fileSize = fileSize;
        this.contentType = contentType;
    }

    public Attachment getFile() {
        return file;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getEntityRefNo() {
        return entityRefNo;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getComment() {
        return comment;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getContentType() {
        return contentType;
    }

    public String getRealFileName(){
        return realFileName;
    }
}
