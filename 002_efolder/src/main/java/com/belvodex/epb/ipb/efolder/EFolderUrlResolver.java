/*
 * Turns a URL document into the URL string that callers should use.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

@CanInvoke
@CanExtend
public interface EFolderUrlResolver {

    String resolveUrl(DocumentUrl documentUrl);
}
