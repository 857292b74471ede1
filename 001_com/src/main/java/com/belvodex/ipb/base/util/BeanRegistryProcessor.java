/*
 * On each context refresh, finds every BeanRegistry bean, resolves its type argument and hands it
 * all beans of that type keyed by bean name. A context that refreshes again runs registerBeans
 * again.
 */
package com.belvodex.ipb.base.util;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.GenericTypeResolver;

/**
 * Hands each {@link BeanRegistry} of the context the beans of its type, once the context has
 * started.
 */
public class BeanRegistryProcessor implements ApplicationListener<ContextRefreshedEvent> {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        for (BeanRegistry registry : context.getBeansOfType(BeanRegistry.class).values()) {
            // T is read from the registry's class declaration. An unresolvable type argument gives
            // null, and getBeansOfType(null) then returns all beans.
            Class<?> type = GenericTypeResolver.resolveTypeArgument(registry.getClass(), BeanRegistry.class);
            Map beans = context.getBeansOfType(type);
            registry.registerBeans(beans);
        }
    }
}
