/*
 * Default resolver that returns the document's stored resource URL unchanged and rejects a null
 * document up front.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.Internal;

import org.springframework.util.Assert;

@Internal
public class EFolderUrlResolverImpl implements EFolderUrlResolver {

    @Override
    public String resolveUrl(DocumentUrl documentUrl) {
        // Spring's Assert throws IllegalArgumentException with this message, so a null argument
        // fails here rather than as a NullPointerException.
        Assert.notNull(documentUrl, "documentUrl must not be null");
        return documentUrl.getResourceUrl();
    }

}
