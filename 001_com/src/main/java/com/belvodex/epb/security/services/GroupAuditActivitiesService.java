/*
 * Records audit entries for group-related changes: permission updates on a role, the users
 * assigned to a group, and product access roles assigned to an entity. isDiffForCollections
 * compares an old and a new collection of Mergeable values.
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProductAccessRoleInfo;
import com.belvodex.epb.security.model.Permission;
import com.belvodex.epb.security.model.User;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.diff.Mergeable;

import java.util.Collection;
import java.util.List;

@CanInvoke
public interface GroupAuditActivitiesService {

    void auditRoleUpdated(List<Permission> permissions, final Long roleId);

    boolean isDiffForCollections(Collection<Mergeable> oldValues, Collection<Mergeable> newValues);

    void auditUsersUpdated(List<User> assignedUsers, final Long groupId);

    void auditPARUpdate(List<ProductAccessRoleInfo> assignedPARs, Long entityId);
}
