/*
 * Declares lookups of DocumentInfo records by product code and subsystem, with an optional
 * effective date, or by file id or numeric id. It also declares a method that sets an expiration
 * date on a record addressed by its long id.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.util.Date;
import java.util.List;

@CanInvoke
@CanExtend
public interface EfolderProductService {

    List<DocumentInfo> getCurrentProductFiles(String productCd, String subsystem);

    List<DocumentInfo> getCurrentProductFiles(String productCd, String subsystem, Date effectiveDate);

    List<DocumentInfo> getAllProductFiles(String productCd, String subsystem);

    DocumentInfo getDocumentInfo(String fileId);

    DocumentInfo getDocumentInfoById(Long docId);

    void setExpirationDate(long viewDocumentId, Date expirationDate);

}
