/*
 * Stand-in for a folder of the platform's document repository, which is not part of these
 * modules: an id, a path, whether documents may be added, and the document types allowed in it.
 */
package com.belvodex.stubs;

import com.belvodex.epb.ipb.efolder.DocumentType;
import com.belvodex.epb.ipb.efolder.Folder;

public class SimpleFolder implements Folder {

    private final String id;
    private final String path;
    private final boolean writable;
    private final DocumentType[] allowedTypes;

    public SimpleFolder(String id, String path, boolean writable, DocumentType[] allowedTypes) {
        this.id = id;
        this.path = path;
        this.writable = writable;
        this.allowedTypes = allowedTypes;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public DocumentType[] getAllowedTypes() {
        return allowedTypes;
    }

    @Override
    public boolean isArchived() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAllowedTypesCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAllowedTypes(DocumentType[] allowedTypes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Folder getDataObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getI18nInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getI18nName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getReadPrivilege() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReadPrivilege(String[] readPrivilege) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getWritePrivilege() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWritePrivilege(String[] writePrivilege) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getEffectiveReadPrivilege() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEffectiveReadPrivilege(String[] effectiveReadPrivilege) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getEffectiveWritePrivilege() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEffectiveWritePrivilege(String[] effectiveWritePrivilege) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReadable() {
        throw new UnsupportedOperationException();
    }
}
