/*
 * Stand-in for the platform's document repository, which is not part of these modules: an
 * in-memory folder tree per entity. The members that upload validation calls do the real work;
 * the rest throw UnsupportedOperationException.
 */
package com.belvodex.stubs;

import com.belvodex.epb.ipb.efolder.AbstractDocument;
import com.belvodex.epb.ipb.efolder.Document;
import com.belvodex.epb.ipb.efolder.DocumentServices;
import com.belvodex.epb.ipb.efolder.DocumentType;
import com.belvodex.epb.ipb.efolder.DocumentUrl;
import com.belvodex.epb.ipb.efolder.EntityKey;
import com.belvodex.epb.ipb.efolder.Folder;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryDocumentServices implements DocumentServices {

    private final Map<String, SimpleFolder> foldersById = new ConcurrentHashMap<>();
    private final Map<String, EntityKey> folderEntities = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> documentNames = new ConcurrentHashMap<>();

    /** Adds a folder at the path of the entity's tree; the new folder gets a generated id. */
    public SimpleFolder addFolder(EntityKey key, String path, boolean writable, DocumentType... allowedTypes) {
        SimpleFolder folder = new SimpleFolder(UUID.randomUUID().toString(), path, writable, allowedTypes);
        foldersById.put(folder.getId(), folder);
        folderEntities.put(folder.getId(), key);
        documentNames.put(folder.getId(), new HashSet<String>());
        return folder;
    }

    /** Files a document name in a folder. */
    public void addDocument(String folderId, String name) {
        documentNames.get(folderId).add(name);
    }

    @Override
    public Collection<String> getUsedEntityTypeNames() {
        Set<String> types = new TreeSet<>();
        for (EntityKey key : folderEntities.values()) {
            types.add(key.getEntityType());
        }
        return types;
    }

    @Override
    public Folder getFolderById(String id) {
        return id == null ? null : foldersById.get(id);
    }

    @Override
    public Folder findFolderByPath(EntityKey key, String path) {
        for (SimpleFolder folder : foldersById.values()) {
            if (folder.getPath().equals(path) && key.equals(folderEntities.get(folder.getId()))) {
                return folder;
            }
        }
        return null;
    }

    /** The folder is given by its id, as upload validation passes it, or by its path. */
    @Override
    public boolean documentExits(EntityKey key, String folder, String name) {
        Folder found = foldersById.containsKey(folder) ? foldersById.get(folder) : findFolderByPath(key, folder);
        return found != null && key.equals(folderEntities.get(found.getId())) && documentNames.get(found.getId()).contains(name);
    }

    @Override
    public boolean isAddDocumentToFolderAllowed(Folder folder) {
        return folder.isWritable();
    }

    @Override
    public Folder getRootFolder(EntityKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLegacyEntity(EntityKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isNameAvailableInEntity(EntityKey key, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Folder[] getSubfolders(Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Folder[] getAdminEfolderTreeSubfolders(Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Folder[] getSubfoldersById(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasSubfolders(Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentType[] getDocumentTypes(EntityKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentType getDocumentType(EntityKey key, String code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void validateDocumentBeforeCreation(AbstractDocument document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createDocument(EntityKey key, Document document, InputStream file) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createDocument(EntityKey key, Document document, String fileId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String createTempDocument(InputStream content, long size, String mimeType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeTempDocument(String fileId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createExtDocument(EntityKey key, DocumentUrl document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document createDocumentTemplate(String name, String entityType, String mimeType, long fileSize, DocumentType documentType, Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl createExtDocumentTemplate(String name, String entityType, String resUrl, DocumentType documentType, Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document createDocument(EntityKey key, String folderPath, String documentName, String mimeType, long fileSize, DocumentType documentType, Folder folder, InputStream fileContent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document[] getDocuments(EntityKey key, Folder folder, DocumentType documentType, boolean recursive) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document getDocumentById(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream read(Document document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InputStream read(Document document, Long Start, Long size) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document updateDocument(Document document, InputStream fileContent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document reindexDocument(Document document, EntityKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteDocument(Document document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReadDocumentFromFolderAllowed(Folder folder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Folder findSubfolder(Folder parentFolder, String folderName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentType getDocumentTypeByCode(EntityKey key, String code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentType getDocumentTypeByName(EntityKey key, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String findEntityId(String folderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document updateDocument2(Document document, String folderPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Document updateDocument(Document document, InputStream fileContent, long lobSize) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl createExtDocument(EntityKey key, String folderPath, String documentName, DocumentType documentType, Folder folder, String url) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl updateDocument(DocumentUrl document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl getExtDocumentById(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl[] getExtDocuments(EntityKey key, Folder folder, DocumentType documentType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentUrl reindexDocument(DocumentUrl document, EntityKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteDocument(DocumentUrl document) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void moveEntityDocuments (String sourceEntityId, String targetEntityId, String entityType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void copyEntityDocuments (String sourceEntityId, String targetEntityId, String entityType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void copyEntityDocuments(String sourceEntityId, Set<String> sourceFolders, Set<String> targetFolders, String targetEntityId, String entityType) {
        throw new UnsupportedOperationException();
    }
}
