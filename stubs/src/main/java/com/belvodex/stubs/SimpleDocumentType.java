/*
 * Stand-in for a document type of the platform's document repository, which is not part of these
 * modules: a code.
 */
package com.belvodex.stubs;

import com.belvodex.epb.ipb.efolder.DocumentType;

public class SimpleDocumentType implements DocumentType {

    private final String code;

    public SimpleDocumentType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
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
    public String getAsString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DocumentType getDataObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isUsed() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUsed(boolean used) {
        throw new UnsupportedOperationException();
    }
}
