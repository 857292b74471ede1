package com.belvodex.epb.security.dto;

import java.io.Serializable;

/**
 * An agency selected for a user, by its code.
 */
public class ThirdPartyDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A new instance has a null code until setCode is called.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
