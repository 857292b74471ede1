/*
 * Audits privilege changes on a role by entity id and compares old and new Mergeable collections
 * for differences.
 */
package com.belvodex.epb.security.services;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.diff.Mergeable;

import java.util.Collection;

@CanInvoke
public interface RoleAuditActivitiesService {

    void auditRolePrivilegesUpdate(final Long entityId);

    boolean isDiffForCollections(Collection<Mergeable> oldValues, Collection<Mergeable> newValues);
}
