/*
 * Embeddable value holding a single phone number string, stored in the owning entity's table.
 */
package com.belvodex.ipb.base.datatypes;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * A phone number.
 */
@Embeddable
public class Phone implements Serializable {
    private static final long serialVersionUID = 1L;

    private String phoneNumber;
}
