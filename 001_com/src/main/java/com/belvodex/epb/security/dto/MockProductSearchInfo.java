/*
 * Carries one product row as a mutable bean behind the BaseProductSearchInfo interface: the
 * setters fill the fields and the interface getters read them back. The product name doubles as
 * the display value.
 */
package com.belvodex.epb.security.dto;

import com.belvodex.ipb.product.services.BaseProductSearchInfo;

import java.io.Serializable;

/**
 * An active product as the mock product repository reads it; it shows as its product name.
 */
@Deprecated
public class MockProductSearchInfo implements BaseProductSearchInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String productCd;
    private Integer productVersion;
    private String productName;
    private String lobCd;
    private String lobName;

    /**
     * Returns the same field as getProductName, so a product with no name also has a null display
     * value.
     */
    @Override
    public String getDisplayValue() {
        return productName;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getProductCd() {
        return productCd;
    }

    public void setProductCd(String productCd) {
        this.productCd = productCd;
    }

    @Override
    public Integer getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(Integer productVersion) {
        this.productVersion = productVersion;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Bean introspection derives the property name LOBCd from this getter and setter, because the
     * first two letters are upper case. That name does not match the field name lobCd.
     */
    @Override
    public String getLOBCd() {
        return lobCd;
    }

    public void setLOBCd(String lobCd) {
        this.lobCd = lobCd;
    }

    @Override
    public String getLOBName() {
        return lobName;
    }

    public void setLOBName(String lobName) {
        this.lobName = lobName;
    }
}
