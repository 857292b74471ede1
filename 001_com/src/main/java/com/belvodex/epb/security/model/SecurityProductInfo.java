/*
 * Stores a single product code as an embeddable value in the PRODUCTCD column of the entity that
 * embeds it. The no-argument constructor is the one JPA uses when loading.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.diff.Mergeable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
@CanInvoke
@CanExtend
public class SecurityProductInfo implements Serializable, Mergeable {

    private static final long serialVersionUID = 1L;

    @Column(name = "PRODUCTCD")
    private String productCd;

    public SecurityProductInfo() {
    }

    public SecurityProductInfo(String productCd) {
        this.productCd = productCd;
    }

    public String getProductCd() {
        return productCd;
    }

    public void setProductCd(String productCd) {
        this.productCd = productCd;
    }

    /**
     * A null productCd gives a null merge id.
     */
    @Override
    public String uniqueMergeId() {
        // Merging matches by productCd, so two entries with the same code count as the same.
        return productCd;
    }

}
