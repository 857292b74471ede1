package com.belvodex.ipb.base.lookups.dao;

/**
 * Reads lookup code values.
 */
public interface CodeValueLookupDao {

    /** Display value of a code of the named lookup. */
    String getDisplayValue(String lookupName, String code);
}
