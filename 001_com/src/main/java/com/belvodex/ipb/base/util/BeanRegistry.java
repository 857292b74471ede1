package com.belvodex.ipb.base.util;

import java.util.Map;

/**
 * A registry that is handed, at start, every bean of its type.
 *
 * @param <T> bean type
 */
public interface BeanRegistry<T> {

    /**
     * @param beans the beans of type T, by bean name
     */
    void registerBeans(Map<String, T> beans);
}
