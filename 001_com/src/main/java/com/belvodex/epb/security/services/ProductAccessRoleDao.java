/*
 * Data access for ProductAccessRole entities on top of GenericDAO with Long ids, adding lookups by
 * principal, by code pattern and by search criteria, code uniqueness checks, and assignment of
 * roles to principals. Lookups return entities, ProductAccessRoleInfo summaries or
 * ProductAccessRoleDTO rows.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.dto.ProductAccessRoleSearchCriteria;
import com.belvodex.epb.security.model.Group;
import com.belvodex.epb.security.model.Principal;
import com.belvodex.epb.security.model.ProductAccessRole;
import com.belvodex.epb.security.services.impl.ProductAccessRoleDTO;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dao.GenericDAO;

import java.util.List;

@CanInvoke
@CanExtend
public interface ProductAccessRoleDao extends GenericDAO<ProductAccessRole, Long> {

    List<ProductAccessRole> findByPrincipal(Long principalId, boolean unassigned);

    List<ProductAccessRoleInfo> findInfoByPrincipal(Long principalId);

    List<ProductAccessRoleInfo> findLike(String code);

    List<ProductAccessRoleInfo> findProductAccessRoles(ProductAccessRoleSearchCriteria searchCriteria);

    void saveOrUpdate(ProductAccessRole productAccessRole);

    boolean isCodeUnique(String code, Long id);

    void addProductAccessRolesToPrincipal(List<ProductAccessRoleInfo> assignedPARList, Principal user);

    /**
     * Takes the roles to add and the roles to remove as two separate lists rather than a full
     * replacement list.
     */
    void updateProductAccessRolesForPrincipal(Principal user,  List<ProductAccessRoleInfo> addedPARList, List<ProductAccessRoleInfo> removedPARList);

    void removeGroup(Group group);

    /**
     * The boolean result reports whether the deletion took place.
     */
    boolean deleteProductAccessRoleById(Long id);

    /**
     * Ordering comes in as a column name and an ascending flag, both passed as strings.
     */
    List<ProductAccessRoleDTO> findByPrincipalDTO(Long principalId, boolean unassigned, String orderBy, String isAscending);

}
