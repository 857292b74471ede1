/*
 * Wraps one product code in a serializable value fixed at construction; nothing checks it, so it
 * may be null.
 */
package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * The product that access is checked for.
 */
public class ProductAccessCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String productCd;

    public ProductAccessCriteria(String productCd) {
        this.productCd = productCd;
    }

    public String getProductCd() {
        return productCd;
    }
}
