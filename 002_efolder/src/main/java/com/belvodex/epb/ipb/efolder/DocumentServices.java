package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.InputStream;
import java.util.Collection;
import java.util.Set;

/**
 * Main entry point for folder, document and link operations scoped by EntityKey.
 */
@CanInvoke
public interface DocumentServices {

	/**
	 * Returns root folder for entity with provided key
	 * 
	 * @param key
	 *            key of entity
	 * @return root folder for entity with provided key
	 * @throws EFolderException
	 *             if entity root folder not found
	 */
	Folder getRootFolder(EntityKey key) throws EFolderException;

	/**
	 * Returns true if provided entity instance is legacy
	 * 
	 * @param key
	 * @return
	 * @throws EFolderException
	 */
	boolean isLegacyEntity(EntityKey key) throws EFolderException;

	/**
	 * Returns true if name is available in specified entity
	 * 
	 * @param key
	 * @param name
	 * @return
	 */
	@Deprecated
	boolean isNameAvailableInEntity(EntityKey key, String name) throws EFolderException;

	/**
	 * Returns subfolders for specified folder
	 * 
	 * @param folder
	 *            folder to fetch subfolders from
	 * @return array of subfolders
	 */
	public Folder[] getSubfolders(Folder folder) throws EFolderException;

	/**
	 * Returns subfolders tree for specified folder (used by the admin Efolder Tree)
	 * @param folder
	 * @return
	 *
	 */
	Folder[] getAdminEfolderTreeSubfolders(Folder folder) throws EFolderException;

	/**
	 * Returns subfolders for specified folder id
	 * 
	 * @param id
	 *            Folder id to fetch subfolders for
	 * @return array of subfolders
	 */
	public Folder[] getSubfoldersById(String id) throws EFolderException;

	/**
	 * Returns true if specified folder has subfolders
	 * 
	 * @param folder
	 *            folder to fetch subfolders from
	 * @return true if there is subfolders available
	 */
	public boolean hasSubfolders(Folder folder) throws EFolderException;

	/**
	 * Returns all document types available for entity with provided key
	 * 
	 * @param key
	 *            key of entity
	 * @return array of DocumentType objects
	 * @throws EFolderException
	 *             if something goes wrong
	 */
	DocumentType[] getDocumentTypes(EntityKey key) throws EFolderException;

	/**
	 * Returns document type by provided code available for entity with provided key
	 * 
	 * @param key
	 *            key of entity
	 * @param code
	 *            code of document type
	 * @return DocumentType object
	 * @throws EFolderException
	 *             if something goes wrong
	 */
	DocumentType getDocumentType(EntityKey key, String code) throws EFolderException;

	/**
	 * Validates document to be created.
	 * 
	 * @param document
	 * @throws EFolderException
	 */
	@Deprecated
	void validateDocumentBeforeCreation(AbstractDocument document) throws EFolderException;

	/**
	 * Creates document. NOTE: no internal validation is executed! Validation should be
	 * performed before using proper method
	 * 
	 * @param document
	 *            document to be created
	 * @param file
	 * @throws EFolderException
	 */
	void createDocument(EntityKey key, Document document, InputStream file) throws EFolderException;

	/**
	 * Creates document. NOTE: no internal validation is executed! Validation should be
	 * performed before using proper method
	 *
	 * @param document
	 *            document to be created
	 * @param fileId
	 * @throws EFolderException
	 */
	@Deprecated
	void createDocument(EntityKey key, Document document, String fileId) throws EFolderException;

	/**
	 * Saves temp file in Document Repository
	 * 
	 * @param content
	 * @param size
	 * @param mimeType
	 * @return
	 * @throws EFolderException
	 */
	@Deprecated
	String createTempDocument(InputStream content, long size, String mimeType) throws EFolderException;

	/**
	 * Removes temp file from Document Repository
	 * 
	 * @param fileId
	 * @throws EFolderException
	 */
	@Deprecated
	void removeTempDocument(String fileId) throws EFolderException;

	/**
	 * Creates embedded document.
	 * 
	 * @param document
	 * @throws EFolderException
	 */
	void createExtDocument(EntityKey key, DocumentUrl document) throws EFolderException;

	/**
	 * Returns list of entity types names which current service uses to manage documents
	 * 
	 * @return
	 * @throws EFolderException
	 */
	public Collection<String> getUsedEntityTypeNames() throws EFolderException;

	/**
	 * Builds an in-memory document object only; nothing is stored until a create call.
	 */
	Document createDocumentTemplate(String name, String entityType, String mimeType, long fileSize, DocumentType documentType, Folder folder);

	/**
	 * In-memory link document template; it is stored only through createExtDocument.
	 */
	DocumentUrl createExtDocumentTemplate(String name, String entityType, String resUrl, DocumentType documentType, Folder folder);

	/**
	 * Creates and stores a file document in one call; the path and folder both locate the target,
	 * and the stream is the content.
	 */
	Document createDocument(EntityKey key, String folderPath, String documentName, String mimeType, long fileSize, DocumentType documentType,
			Folder folder, InputStream fileContent) throws EFolderException;

	/**
	 * With recursive true, documents in subfolders are included as well.
	 */
	Document[] getDocuments(EntityKey key, Folder folder, DocumentType documentType, boolean recursive) throws EFolderException;

	Document getDocumentById(String id) throws EFolderException;

	public InputStream read(Document document) throws EFolderException;

	/**
	 * Reads part of the content: size bytes from the start offset.
	 */
	public InputStream read(Document document, Long start, Long size) throws EFolderException;

	/**
	 * Replaces the stored content and returns the updated document.
	 */
	Document updateDocument(Document document, InputStream fileContent) throws EFolderException;

	/**
	 * Re-associates the document with the given entity key.
	 */
	Document reindexDocument(Document document, EntityKey key) throws EFolderException;

	void deleteDocument(Document document) throws EFolderException;

	/**
	 * Permission check on the folder; it throws no exception, so callers must act on the result.
	 */
	boolean isAddDocumentToFolderAllowed(Folder folder);

	boolean isReadDocumentFromFolderAllowed(Folder folder);

	Folder findFolderByPath(EntityKey key, String path) throws EFolderException;

	/**
	 * Looks up a direct child folder of the parent by name.
	 */
	Folder findSubfolder(Folder parentFolder, String folderName) throws EFolderException;

	Folder getFolderById(String id) throws EFolderException;

	DocumentType getDocumentTypeByCode(EntityKey key, String code) throws EFolderException;

	DocumentType getDocumentTypeByName(EntityKey key, String name) throws EFolderException;

	/**
	 * Returns the id of the entity owning the given folder.
	 */
	String findEntityId(String folderId) throws EFolderException;

	/**
	 * Updates document metadata and places it at the given folder path.
	 */
	Document updateDocument2(Document document, String folderPath) throws EFolderException;

	/**
	 * Variant of the content update that takes the content length explicitly.
	 */
	Document updateDocument(Document document, InputStream fileContent, long lobSize) throws EFolderException;

	DocumentUrl createExtDocument(EntityKey key, String folderPath, String documentName, DocumentType documentType, Folder folder, String url)
			throws EFolderException;

	DocumentUrl updateDocument(DocumentUrl document) throws EFolderException;

	public DocumentUrl getExtDocumentById(String id) throws EFolderException;

	public DocumentUrl[] getExtDocuments(EntityKey key, Folder folder, DocumentType documentType) throws EFolderException;

	DocumentUrl reindexDocument(DocumentUrl document, EntityKey key) throws EFolderException;

	void deleteDocument(DocumentUrl document) throws EFolderException;

	/**
	 * Checks by folder path and name; it throws no checked exception.
	 */
	boolean documentExits(EntityKey key, String folder, String name);

	/**
	 * Moves every document of the source entity to the target entity of the same type.
	 */
	void moveEntityDocuments (String sourceEntityId, String targetEntityId, String entityType);

	void copyEntityDocuments (String sourceEntityId, String targetEntityId, String entityType);

	/**
	 * Copies only the listed source folders, matched to the listed target folders.
	 */
	void copyEntityDocuments(String sourceEntityId, Set<String> sourceFolders, Set<String> targetFolders, String targetEntityId, String entityType);

}
