/*
 * Checks an upload request before a file is stored and collects every failure into an
 * insertion-ordered map of error code to localized message instead of stopping at the first one.
 * validate runs validateFile first, then checks the name, the comment, the entity type, the
 * entity, the folder, the document type, duplicate names and upload permission; only an
 * unsupported entity type ends it early. The public is* helpers can also be called alone.
 * Collaborators and limits come in through setters and must be set before any check uses them;
 * lookups that throw EFolderException are logged and treated as not found.
 */
package com.belvodex.epb.ipb.efolder.validation;

import com.belvodex.epb.ipb.efolder.DocumentServices;
import com.belvodex.epb.ipb.efolder.DocumentType;
import com.belvodex.epb.ipb.efolder.EFolderException;
import com.belvodex.epb.ipb.efolder.EfolderErrorMessageCodes;
import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.epb.ipb.efolder.Folder;
import com.belvodex.epb.ipb.efolder.MimeTypeHelper;
import com.belvodex.epb.ipb.efolder.dto.FileUploadDto;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.BaseEntity;
import com.belvodex.ipb.base.datatypes.EntityRef;
import com.belvodex.ipb.base.datatypes.resolver.services.EntityRefResolverService;
import com.belvodex.ipb.base.datatypes.resolver.services.EntityResolverService;
import com.belvodex.ipb.base.util.I18n;
import com.belvodex.ipb.base.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Internal
public class BaseEfolderValidator {

	/**
	 * Matches a name that contains a tab, backspace, newline, carriage return, form feed,
	 * backslash, slash, colon, asterisk, question mark, pipe, double quote or angle bracket; for
	 * example "a/b.txt" matches and isFileNameValid rejects it.
	 */
	private static final Pattern INVALID_NAME_PATTERN = Pattern
			.compile(".*[\t\b\n\r\f\\\\/:*\\?|\"<>].*"); //To validate file name

	private static final Logger log = LoggerFactory.getLogger(BaseEfolderValidator.class);

	/**
	 * Both limits are ints that stay 0 until set, so an unset maxCommentLength admits only an
	 * empty comment.
	 */
	private int maxFileNameLength;
	private int maxCommentLength;

	private CommonsMultipartResolver multipartResolver;
	private DocumentServices documentServices;
	private EntityResolverService entityResolverService;
	private EntityRefResolverService entityRefResolverService;
	private I18n i18n;

	public boolean isFileAvailable(Attachment file) {
		// A non-null attachment whose DataHandler name is null or empty counts as no file.
		return file != null && StringUtils.isNotEmpty(file.getDataHandler().getName());
	}

	public boolean isAttachmentMimeTypeValid(String contentType) {
		return !StringUtils.isEmpty(contentType) && MimeTypeHelper.isValidMimeType(contentType);
	}

    public static boolean isMimeTypeValidForThumbnailImage(String mimeType) {
        // Accepts only MIME types for which the runtime's ImageIO has a writer, compared after
        // lower-casing; a null argument throws NullPointerException.
        return Arrays.asList(ImageIO.getWriterMIMETypes()).contains(mimeType.toLowerCase());
    }

    public static boolean isFileSuffixValidForThumbnailImage(String fileSuffix) {
        return Arrays.asList(ImageIO.getWriterFileSuffixes()).contains(fileSuffix.toLowerCase());
    }

	/**
	 * Check if attachment extension is valid
	 * @return String unsupported file extension. Empty string "" - if file extension is valid. Null - if file name is empty or there is no file extension.
	 */
	public String isAttachmentExtensionValid(String realFileName) {

		String fileExtension;
		if (StringUtils.isEmpty(realFileName) || StringUtils.isEmpty(fileExtension = MimeTypeHelper.extractExtension(realFileName))){
			return null;
		}
		// If findMimeTypeSafe finds no MIME type for the extension, the extension itself is
		// returned so the caller can name it in the error; a known type gives the empty string.
		if(StringUtils.isEmpty(MimeTypeHelper.findMimeTypeSafe(fileExtension))){
			return fileExtension;
		}
		else
		{
			return "";
		}
	}

	public boolean isCommentLengthValid(String comment) {
		return comment != null && comment.length() <= maxCommentLength;
	}

	public boolean isFileSizeValid(long fileSize) {
		// Both ends are checked: with sizeMax 1000, sizes 0 and 1001 fail while 1 and 1000 pass.
		return fileSize <= multipartResolver.getFileUpload().getSizeMax() && fileSize > 0;
	}

	public boolean isEntityTypeValid(String entityType) {
		// isValidArgument runs first, so a malformed type never reaches getUsedEntityTypeNames; if
		// that lookup fails, the error is logged and the type is reported invalid.
		try {
			return isValidArgument(entityType)
					&& documentServices.getUsedEntityTypeNames().contains(entityType);
		} catch (EFolderException e) {
			log.error("Unexpected efolder exception occured.", e);
		}
		return false;
	}

	public EntityRef isExistingEntity(String entityType, String entityRefNo) {
		// Malformed input returns null without calling any resolver, and validate reports that as
		// a missing entity.
		if (!isValidArgument(entityType) || !isValidArgument(entityRefNo)) {
			return null;
		}
		EntityRef entityRef = entityRefResolverService.resolveEntityRef(entityType, entityRefNo);
		if (entityRef == null) {
			// no special EntityRef resolver, use general one
			BaseEntity entity = entityResolverService.resolveEntity(entityType, entityRefNo);
			entityRef = entityResolverService.getEntityRef(entity);
		}
		return entityRef;
	}

	public Folder isExistingFolder(String uuid) {
		Folder destinationFolder = null;
		try {
			// On EFolderException the error is logged and null is returned, which validate reports
			// as a missing folder.
			destinationFolder = documentServices.getFolderById(uuid);
		} catch (EFolderException e) {
			log.error("Folder not found by given id: {}.", uuid, e);
		}

		return destinationFolder;
	}

	public boolean isFolderBelongsToEntity(Folder folder, String entityType, String entityRefNo) {
		Folder entityFolder = null;
		try {
			// Looks up the folder's own path under the given entity and compares ids, so a folder
			// with the same path under another entity fails.
			entityFolder = documentServices.findFolderByPath(new EntityKey(entityRefNo, entityType),
					folder.getPath());
		} catch (EFolderException e) {
			log.error("Entity doesn't containe folder with such id: {}.", folder.getId(), e);
		}

		return entityFolder != null && entityFolder.getId().equals(folder.getId());
	}

	public DocumentType isDocumentTypeSupported(Folder destinationFolder, String documentType) {

		if (!isValidArgument(documentType)) {
			return null;
		}

		// Starts empty, so after a failed lookup the loop has nothing to match and the method
		// returns null.
		DocumentType[] documentTypes = new DocumentType[0];
		try {
			documentTypes = destinationFolder.getAllowedTypes();
		} catch (EFolderException e) {
			log.error("Unexpected exception occured when retrieving allowed document types for folder.", e);
		}

		DocumentType currentDocumentType = null;
		for (DocumentType type : documentTypes) {
			// The first allowed type whose code equals documentType exactly, case included, is
			// returned.
			if (type.getCode().equals(documentType)) {
				currentDocumentType = type;
				break;
			}
		}
		return currentDocumentType;
	}

	public boolean isExistingDocument(EntityKey entityKey, String folderId, String fileName) {
		return documentServices.documentExits(entityKey, folderId, fileName);
	}

	public boolean isFileUploadToFolderAllowed(Folder destinationFolder) {
		return documentServices.isAddDocumentToFolderAllowed(destinationFolder);
	}

	public Map<String, String> validate(FileUploadDto fileUploadData) {
		Map<String, String> errorsMap = new LinkedHashMap<>();

		// The file checks come first, so their codes lead the insertion-ordered map.
		errorsMap.putAll(validateFile(fileUploadData));
		if (!isFileNameValid(fileUploadData.getFileName())) {
			errorsMap.put(EfolderErrorMessageCodes.INVALID_FILE_NAME_ERR_CODE, formatErrorMessage(EfolderErrorMessageCodes.INVALID_FILE_NAME_ERR_MSG));
		}

		if (!isCommentLengthValid(fileUploadData.getComment())) {
			errorsMap.put(EfolderErrorMessageCodes.COMMENT_TOO_LONG_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.COMMENT_TOO_LONG_ERR_MSG, getMaxCommentLength()));
		}

		// This is the only early return: with an unsupported entity type the entity, folder and
		// document checks are skipped, and the errors found so far stay in the map.
		if (!isEntityTypeValid(fileUploadData.getEntityType())) {
			errorsMap.put(EfolderErrorMessageCodes.ENTITY_NOT_SUPPORTED_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.ENTITY_NOT_SUPPORTED_ERR_MSG, fileUploadData.getEntityType()));
			return errorsMap;
		}

		if (isExistingEntity(fileUploadData.getEntityType(), fileUploadData.getEntityRefNo()) == null) {
			errorsMap.put(EfolderErrorMessageCodes.ENTITY_NOT_EXISTS_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.ENTITY_NOT_EXISTS_ERR_MSG, fileUploadData.getEntityType(),
							fileUploadData.getEntityRefNo()));
		}

		// The folder checks run even when the entity was not found; a null folder and a folder of
		// another entity get the same error code.
		Folder destinationFolder = isExistingFolder(fileUploadData.getFolderId());
		if (destinationFolder == null || !isFolderBelongsToEntity(destinationFolder,
				fileUploadData.getEntityType(), fileUploadData.getEntityRefNo())) {
			errorsMap.put(EfolderErrorMessageCodes.FOLDER_NOT_EXISTS_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.FOLDER_NOT_EXISTS_ERR_MSG, fileUploadData.getFolderId()));
		}

		// The document type check needs the folder, so it is skipped when the folder could not be
		// loaded; an empty documentType is not checked at all.
		if (destinationFolder != null) {
			String documentType = fileUploadData.getDocumentType();
			if (StringUtils.isNotEmpty(documentType)) {
				DocumentType currentDocumentType = isDocumentTypeSupported(destinationFolder, documentType);
				if (currentDocumentType == null) {
					errorsMap.put(EfolderErrorMessageCodes.DOCUMENT_TYPE_NOT_SUPPORTED_ERR_CODE,
							formatErrorMessage(EfolderErrorMessageCodes.DOCUMENT_TYPE_NOT_SUPPORTED_ERR_MSG,
									fileUploadData.getDocumentType(), destinationFolder.getId()));
				}
			}
		}

		// The duplicate check uses the raw folder id and runs whether or not the folder was found.
		EntityKey entityKey = new EntityKey(fileUploadData.getEntityRefNo(), fileUploadData.getEntityType());
		if (isExistingDocument(entityKey, fileUploadData.getFolderId(), fileUploadData.getFileName())) {
			errorsMap.put(EfolderErrorMessageCodes.DOCUMENT_ALREADY_EXISTS_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.DOCUMENT_ALREADY_EXISTS_ERR_MSG, fileUploadData.getFileName(),
							fileUploadData.getFolderId()));
		}

		if (destinationFolder != null && !isFileUploadToFolderAllowed(destinationFolder)) {
			// Keyed by the literal "403" rather than an EfolderErrorMessageCodes constant.
			errorsMap.put("403",
					formatErrorMessage(EfolderErrorMessageCodes.ACCESS_DENIED_UPLOAD_DOCUMENT_ERR_MSG,
							fileUploadData.getFileName(), destinationFolder.getId()));
		}

		return errorsMap;
	}

	public boolean isFileNameValid(String fileName) {
		// Rejects blank names, names that match INVALID_NAME_PATTERN and names longer than
		// maxFileNameLength; with the default of 0, every name fails.
		if (StringUtils.isBlank(fileName)
				|| INVALID_NAME_PATTERN.matcher(fileName).matches()
				|| fileName.length() > maxFileNameLength) {

			return false;
		}
		return true;
	}

	public Map<String, String> validateFile(FileUploadDto uploadedFileDto) {
		Map<String, String> errorsMap = new LinkedHashMap<>();

		if (!isFileAvailable(uploadedFileDto.getFile())) {
			errorsMap.put(EfolderErrorMessageCodes.FILE_REQUIRED_ERR_CODE, formatErrorMessage(EfolderErrorMessageCodes.FILE_REQUIRED_ERR_MSG));
		}
		if (!isAttachmentMimeTypeValid(uploadedFileDto.getContentType())) {
			errorsMap.put(EfolderErrorMessageCodes.FILE_TYPE_NOT_SUPPORTED_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.FILE_TYPE_NOT_SUPPORTED_ERR_MSG, uploadedFileDto.getContentType()));
		}
		String fileTypeByExtension;
		// An empty string means the extension is known; null, for no name or no extension, is
		// shown as "Unknown". This shares FILE_TYPE_NOT_SUPPORTED_ERR_CODE with the MIME check
		// above, so its message replaces that one when both fail.
		if(!"".equals(fileTypeByExtension = isAttachmentExtensionValid(uploadedFileDto.getRealFileName()))) {
			errorsMap.put(EfolderErrorMessageCodes.FILE_TYPE_NOT_SUPPORTED_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.FILE_TYPE_NOT_SUPPORTED_ERR_MSG, fileTypeByExtension == null? "Unknown" : fileTypeByExtension));
		}

		if (!isFileSizeValid(uploadedFileDto.getFileSize())) {
			errorsMap.put(EfolderErrorMessageCodes.FILE_TOO_BIG_ERR_CODE,
					formatErrorMessage(EfolderErrorMessageCodes.FILE_TOO_BIG_ERR_MSG, uploadedFileDto.getFileSize(),
							getMaxFileSize()));
		}

		return errorsMap;
	}

	private String formatErrorMessage(String messageBundleName, Object... args) {
		// Looks up the key in the I18N_FILE bundle for the current locale, passing the key again
		// as the last argument, then fills the {0}, {1} placeholders with args in order.
		return MessageFormat.format(ResourceBundleUtils.getString(
				EfolderErrorMessageCodes.I18N_FILE, i18n.getLocale(),
				messageBundleName, messageBundleName), args);
	}

	private boolean isValidArgument(String argument) {
		// \w+ allows only letters, digits and underscore, so empty or null values and values with
		// spaces or hyphens, such as "A-17", fail.
		return !StringUtils.isEmpty(argument) && argument.matches("\\w+");
	}

	public void setMultipartResolver(CommonsMultipartResolver multipartResolver) {
		this.multipartResolver = multipartResolver;
	}

	public void setDocumentServices(DocumentServices documentServices) {
		this.documentServices = documentServices;
	}

	public void setEntityResolverService(EntityResolverService entityResolverService) {
		this.entityResolverService = entityResolverService;
	}

	public void setEntityRefResolverService(EntityRefResolverService entityRefResolverService) {
		this.entityRefResolverService = entityRefResolverService;
	}

	public int getMaxFileNameLength() {
		return maxFileNameLength;
	}

	public void setMaxFileNameLength(int maxFileNameLength) {
		this.maxFileNameLength = maxFileNameLength;
	}

	public int getMaxCommentLength() {
		return maxCommentLength;
	}

	public void setMaxCommentLength(int maxCommentLength) {
		this.maxCommentLength = maxCommentLength;
	}

	public long getMaxFileSize() {
		// Needs multipartResolver to be set; isFileSizeValid uses the same limit.
		return multipartResolver.getFileUpload().getSizeMax();
	}

	public void setI18n(I18n i18n) {
		this.i18n = i18n;
	}
}
