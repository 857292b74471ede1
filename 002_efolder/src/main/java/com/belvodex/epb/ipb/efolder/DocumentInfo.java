/*
 * Read-only view of a document record, carrying its name, file repository id, product code,
 * subsystem, type code, validity dates and numeric id.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;

@CanInvoke
@CanExtend
public interface DocumentInfo {

    String getDocumentName();

    String getFileRepositoryId();

    String getProductCd();

    String getSubsystem();

    String getDocType();

    Date getEffectiveAt();

    Date getExpiresAt();

    long getId();

}
