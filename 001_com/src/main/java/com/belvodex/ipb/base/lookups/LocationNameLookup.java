package com.belvodex.ipb.base.lookups;

/**
 * Definition of the lookup of location names.
 */
public class LocationNameLookup {
}
