/*
 * Maps the S_AssignedAuthorityLevel table as a JPA entity in which a numeric level is attached to
 * a type and, optionally, to a product code and a subtype code. Equality and hashing depend only
 * on that triple, while toString also reports the level.
 */
package com.belvodex.epb.security.model;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@Internal
@Entity
@Table(name = "S_AssignedAuthorityLevel")
public class AssignedAuthorityLevel extends BaseEntity {

    private static final long serialVersionUID = -185098206722826082L;

    /**
     * Required, and limited to 20 characters by the column definition.
     */
    @Column(nullable = false, length = 20)
    private String type;

    /**
     * Nullable, so a row may apply to a type without naming a product.
     */
    @Column(nullable = true, length = 20)
    private String productCd;

    @Column(nullable = true, length = 20)
    private String subTypeCd;

    /**
     * Mapped to the auth_level column and required.
     */
    @Column(name = "auth_level", nullable = false)
    private Integer level;

    /**
     * Built from the same three fields as equals, so equal objects share a hash. The level is left
     * out, which means changing it does not move an entry within a hash set.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                append(this.getType()).
                append(this.getProductCd()).
                append(this.getSubTypeCd()).
                hashCode();
    }

    /**
     * EqualsBuilder counts two nulls as equal. For example, (type "A", productCd null, subTypeCd
     * null, level 1) equals (type "A", null, null, level 5), so a HashSet keeps only one of the
     * two.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // This is an instanceof check, so an instance of a subclass with the same triple also
        // counts as equal.
        if (!(object instanceof AssignedAuthorityLevel)) {
            return false;
        }
        AssignedAuthorityLevel other = (AssignedAuthorityLevel) object;
        return new EqualsBuilder().
                append(this.getType(), other.getType()).
                append(this.getProductCd(), other.getProductCd()).
                append(this.getSubTypeCd(), other.getSubTypeCd()).
                isEquals();
    }

    @Override
    public String toString() {
        ToStringBuilder result = new ToStringBuilder(this);
        result.append("type", this.type);
        result.append("productCd", this.productCd);
        result.append("subTypeCd", this.subTypeCd);
        result.append("level", this.level);
        return result.toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductCd() {
        return productCd;
    }

    public void setProductCd(String productCd) {
        this.productCd = productCd;
    }

    public String getSubTypeCd() {
        return subTypeCd;
    }

    public void setSubTypeCd(String subTypeCd) {
        this.subTypeCd = subTypeCd;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }


}
