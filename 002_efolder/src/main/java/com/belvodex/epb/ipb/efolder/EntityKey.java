/*
 * Identifies an entity by id, type and optional product code, and serves as a map key and sort
 * key. Equality, hashing and ordering use only those three fields. The combined type-product
 * string is derived once, in the constructor, so it always agrees with the fields.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.Serializable;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@CanInvoke
public class EntityKey implements Serializable, Comparable<EntityKey> {

    /**
     * entityTypeProduct is left out because it is derived; with a null product,
     * EntityKey("7","CASE") equals EntityKey("7","CASE",null), but not EntityKey("7","CASE",""),
     * even though both yield the combined string CASE.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof EntityKey)) {
            return false;
        }
        EntityKey other = (EntityKey) obj;
        EqualsBuilder b = new EqualsBuilder();
        b.append(entityId, other.entityId);
        b.append(entityType, other.entityType);
        b.append(productCd, other.productCd);
        return b.isEquals();
    }

    private String entityId;

    private String entityType;

    private String productCd;

    private String entityTypeProduct;

    /**
     * Leaves productCd null, so the combined string is just the entity type.
     */
    public EntityKey(String entityId, String entityType) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.productCd = null;
        this.entityTypeProduct = this.entityType;
    }
    public EntityKey(String entityId, String entityType, String productCd) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.productCd = productCd;
        // Empty and null product codes both drop the suffix: ("7","CASE","AUTO") gives CASE-AUTO,
        // while ("7","CASE","") gives CASE.
        if (productCd == null || productCd.length() == 0) {
            entityTypeProduct = this.entityType;
        } else {
            entityTypeProduct = this.entityType + "-" + productCd;
        }
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getProductCd() {
        return productCd;
    }

    /**
     * Returns entity type, suffixed with "-" and product code when one is set
     * 
     * @return
     */
    public String getEntityTypeWithProduct() {
        return entityTypeProduct;
    }

    /**
     * Orders by type first, then id, then product; CompareToBuilder places a null value before any
     * non-null one.
     */
    public int compareTo(EntityKey o) {
        CompareToBuilder b = new CompareToBuilder();
        b.append(entityType, o.entityType);
        b.append(entityId, o.entityId);
        b.append(productCd, o.productCd);
        return b.toComparison();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(entityId).append(entityType).append(productCd).toHashCode();
    }

    public String toString() {
        return "EntityKey[entityId=" + entityId + ", entityType=" + entityType + ", productCd=" + productCd + "]";
    }

}
