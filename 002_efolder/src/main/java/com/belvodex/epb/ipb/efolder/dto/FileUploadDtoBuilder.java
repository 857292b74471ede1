/*
 * Collects upload fields through chained with-methods and turns them into a FileUploadDto, with
 * build deriving the real name, content type, size and default display name from the attachment.
 * An attachment can be given directly or built from a PrimeFaces UploadedFile; in that case the
 * content type is corrected from the file extension and the size is taken from the upload. build
 * writes its derived values back into the builder's fields, so a reused builder carries them into
 * the next DTO.
 */
package com.belvodex.epb.ipb.efolder.dto;

import com.belvodex.epb.ipb.efolder.MimeTypeHelper;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.IOException;

import javax.activation.DataHandler;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.InputStreamDataSource;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CanInvoke
public class FileUploadDtoBuilder {

    private static final Logger log = LoggerFactory.getLogger(FileUploadDtoBuilder.class);
    private Attachment file;
    private String entityType;
    private String entityRefNo;
    private String folderId;
    private String fileName;
    private String documentType;
    private String comment;
    private long fileSize;
    private String contentType;

    public FileUploadDto build(){

        String realFileName = null;

        // Derivation runs only for an attachment whose data handler has a name; otherwise the DTO
        // gets the fields as set, with realFileName null.
        if(file != null && StringUtils.isNotEmpty(file.getDataHandler().getName())){

            realFileName = file.getDataHandler().getName();
            // The attachment's content type replaces any value the builder already held.
            contentType = file.getDataHandler().getContentType();

            // A size already set, such as one taken from an UploadedFile, is kept. available()
            // counts only the bytes readable without blocking, which for some streams is less than
            // the whole file.
            if (fileSize <= 0){
                try {
                    fileSize = file.getDataHandler().getInputStream().available();
                } catch (IOException e) {
                    log.warn("Failed to retrieve file size. Setting to 0.", e);
                    fileSize = 0;
                }
            }

            // Without a display name the real name is used, and trimming applies in both cases, so
            // " a.pdf " becomes "a.pdf".
            if(StringUtils.isEmpty(fileName)){
                fileName = realFileName;
            }

            fileName = StringUtils.trim(fileName);
        }

        return new FileUploadDto(file, entityType, entityRefNo, folderId, fileName, realFileName, documentType, comment, fileSize, contentType);
    }

    public FileUploadDtoBuilder withFile(Attachment file) {
        this.file = file;
        return this;
    }

    /**
     * Wraps the upload in a CXF multipart Attachment with Content-Type and Content-Disposition
     * headers, so that build treats both upload sources alike.
     */
    public FileUploadDtoBuilder withFile(UploadedFile file){
        MultivaluedMap<String, String> headers = new MetadataMap<>();
        String fileName = file.getFileName();
        String contentType = resolveContentType(fileName, file.getContentType());

        headers.add("Content-Type", contentType);
        headers.add("Content-Disposition", "form-data;filename=" + fileName);

        // The size is set before the stream is opened, so it is kept even when the attachment
        // cannot be built.
        this.fileSize = file.getSize();

        try {
            // If the stream cannot be opened, any earlier attachment stays in place and build may
            // run with a size but no new file.
            DataHandler dh = new DataHandler(new InputStreamDataSource(file.getInputstream(), contentType, fileName));
            this.file = new Attachment("fileUpload", dh, headers);
        } catch (IOException e) {
            log.warn("Failed retrieving InputStream from UploadedFile when converting to Attachment.", e);
        }

        return this;
    }

    /**
     * Prefers the MIME type mapped from the file's extension when the declared type maps to a
     * different extension; a blank extension, or one the helper cannot map, keeps the declared
     * type. For "report.pdf" declared as a generic binary type, the extension is "pdf", and if the
     * helper maps "pdf" to a type while the declared type maps to another extension, the mapped
     * type wins.
     */
    private String resolveContentType(String fileName, String contentType) {
        String extension = MimeTypeHelper.extractExtension(fileName);

        if (StringUtils.isBlank(extension))
            return contentType;

        String contentTypeByExtension = MimeTypeHelper.findMimeTypeSafe(extension.trim());

        if (!StringUtils.isBlank(contentTypeByExtension) &&
                !StringUtils.equals(MimeTypeHelper.findExtensionSafe(contentType), extension))
            return contentTypeByExtension;
        else
            return contentType;
    }

    public FileUploadDtoBuilder withEntityType(String entityType) {
        this.entityType = entityType;
        return this;
    }

    public FileUploadDtoBuilder withEntityRefNo(String entityRefNo) {
        this.entityRefNo = entityRefNo;
        return this;
    }

    public FileUploadDtoBuilder withFolderId(String folderId) {
        this.folderId = folderId;
        return this;
    }

    /**
     * An explicit name takes precedence over the attachment's name in build and is trimmed there.
     */
    public FileUploadDtoBuilder withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileUploadDtoBuilder withDocumentType(String documentType) {
        this.documentType = documentType;
        return this;
    }

    public FileUploadDtoBuilder withComment(String comment) {
        this.comment = comment;
        return this;
    }
}
