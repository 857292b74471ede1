package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.diff.Mergeable;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The persistence class representing the atomic priveleges. Privileges are
 * really like keys to secured methods.
 *
 */

@Entity
@DiscriminatorValue("PRIV")
@CanInvoke
@CanExtend
public class Privilege extends Authority implements Comparable<Privilege>, Mergeable {

    private String description;
    /**
     * Defaults to false, but the setter accepts null.
     */
    private Boolean productSpecific = false;

    /**
     * Standard getter.
     *
     * @return return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Standard setter.
     *
     * @param description new description
     */
    public void setDescription(String description) {
        this.description = description;
    }


    public Boolean getProductSpecific() {
        return productSpecific;
    }

    public void setProductSpecific(Boolean productSpecific) {
        this.productSpecific = productSpecific;
    }

    /**
     * Orders by name only and is case-sensitive; a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Privilege privilege) {
        return super.getName().compareTo(privilege.getName());
    }

    /**
     * Merging matches privileges by name, so two privileges with the same name are treated as the
     * same one.
     */
    public String uniqueMergeId() {
        return super.getName();
    }
}
