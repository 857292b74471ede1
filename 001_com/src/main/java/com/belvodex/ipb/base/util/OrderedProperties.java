package com.belvodex.ipb.base.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that iterate in the order their keys were first put, which for a loaded file is the
 * file's order.
 */
public class OrderedProperties extends Properties {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the order of first insertion. A key put again keeps its original position.
     */
    private final Map<Object, Object> ordered = new LinkedHashMap<>();

    @Override
    public synchronized Object put(Object key, Object value) {
        // Both maps must see every put and clear, or the ordered view drifts from the table.
        // Properties.load goes through put.
        ordered.put(key, value);
        return super.put(key, value);
    }

    @Override
    public synchronized void clear() {
        ordered.clear();
        super.clear();
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // Unmodifiable, so entries cannot be removed through this view.
        return Collections.unmodifiableMap(ordered).entrySet();
    }
}
