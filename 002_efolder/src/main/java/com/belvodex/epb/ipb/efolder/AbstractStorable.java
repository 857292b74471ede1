package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

/**
 * Common contract for folders and documents: identity, path, name and the four privilege lists.
 */
@CanInvoke
public interface AbstractStorable {

    /**
     * Returns id of this object
     * @return
     */
    String getId();

    /**
     * Returns relative path for the version
     * @return
     */
    String getPath() ;

    /**
     * Name of object
     * @return
     */
    String getName();

    /**
     * Renaming here is not checked for uniqueness.
     */
    void setName(String name);

    /**
     * Returns domain-user ids who will have read privilege
     * @return
     */
    String[] getReadPrivilege();

    /**
     * Sets domain-user ids who will have read privilege
     * @param readPrivilege
     */
    void setReadPrivilege(String[] readPrivilege);

    /**
     * Returns domain-user ids who will have write privilege
     * @return
     */
    String[] getWritePrivilege();

    /**
     * Sets domain-user ids who will have write privilege
     * @param writePrivilege
     */
    void setWritePrivilege(String[] writePrivilege);

    /**
     * Returns evaluated domain-user ids who will have read privilege
     * @return
     */
    String[] getEffectiveReadPrivilege() ;

    /**
     * Sets evaluated domain-user ids who will have read privilege
     * @param effectiveReadPrivilege
     */
    void setEffectiveReadPrivilege(String[] effectiveReadPrivilege);

    /**
     * Returns evaluated domain-user ids who will have write privilege
     * @return
     */
    String[] getEffectiveWritePrivilege() ;

    /**
     * Sets evaluated domain-user ids who will have write privilege
     * @param effectiveWritePrivilege
     */
    void setEffectiveWritePrivilege(String[] effectiveWritePrivilege);

    /**
     * @return true if current sys-user has read access
     */
    boolean isReadable() ;

    /**
     * @return true if current sys-user has write access
     */
    boolean isWritable() ;
}
