/*
 * Stand-in for the platform's lookup tables, which are not part of these modules: display values
 * come from a map, "lookupName.code" to text, that the wiring fills. An unknown code shows as
 * itself.
 */
package com.belvodex.stubs;

import com.belvodex.ipb.base.lookups.dao.CodeValueLookupDao;

import java.util.HashMap;
import java.util.Map;

public class MapCodeValueLookupDao implements CodeValueLookupDao {

    private Map<String, String> values = new HashMap<>();

    @Override
    public String getDisplayValue(String lookupName, String code) {
        String value = values.get(lookupName + "." + code);
        return value == null ? code : value;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
