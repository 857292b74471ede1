package com.belvodex.ipb.base.lookups;

/**
 * Definition of the lookup of location types.
 */
public class LocationTypeLookup {
}
