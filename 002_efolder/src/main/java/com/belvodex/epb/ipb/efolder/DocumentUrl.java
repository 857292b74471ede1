/*
 * Document kind that is stored as a resource URL instead of content.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
public interface DocumentUrl extends AbstractDocument {

    String getResourceUrl();

    void setResourceUrl(String resourceUrl);
}
