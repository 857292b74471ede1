/*
 * A Spring bean scope, registered as "authentication", that keeps one instance of each scoped bean
 * per authenticated token. The current token from SecurityContextHolder selects the map. A
 * ScopedToken uses its own attribute map; otherwise there is one shared map for the system user
 * and one for everyone else. Destruction callbacks are kept in that same map under a reserved key.
 * They run when an ExitEpbSecurityEvent reports the token that owns them.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.epb.security.event.ExitEpbSecurityEvent;
import com.belvodex.epb.security.model.User;
import com.belvodex.epb.security.services.impl.CurrentUserServiceImpl;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.Scope;
import org.springframework.context.ApplicationListener;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@Internal
public final class AuthenticationScope implements Scope, BeanFactoryAware, InitializingBean, ApplicationListener<ExitEpbSecurityEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationScope.class);

    private static final String DESTRUCTION_CALLBACK = "__desctuction_callbacks__";

    private BeanFactory beanFactory;

    private Map<String, Object> systemUserScope = new ConcurrentHashMap<>();

    private Map<String, Object> anonymousUserScope = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public void afterPropertiesSet() throws Exception {
        // With any other kind of bean factory, this method does not register the scope.
        if (beanFactory instanceof ConfigurableBeanFactory) {
            ((ConfigurableBeanFactory) beanFactory).registerScope("authentication", this);
        }
    }

    @Override
    public void onApplicationEvent(ExitEpbSecurityEvent event) {
        Authentication authentication = event.getAuthentication();

        // Only tokens that carry their own map can hold callbacks here. The callbacks run in
        // registration order, and one that throws is logged while the rest still run.
        if (authentication instanceof ScopedToken) {
            @SuppressWarnings("unchecked")
            List<Runnable> callbacks = (List<Runnable>) ((ScopedToken) authentication).getAttributes().get(DESTRUCTION_CALLBACK);
            if (callbacks != null) {
                for (Runnable callback : callbacks) {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        LOG.warn("Failed to invoke authentication scoped bean desctruction callback", e);
                    }
                }
            }
        }
    }

    @Override
    public Object get(String name, ObjectFactory<?> objectFactory) {
        // Look-up and put run under the scope's lock, so threads sharing it get one bean.
        Map<String, Object> scope = getScope();
        synchronized (scope) {
            Object result = scope.get(name);
            // A ConcurrentHashMap cannot hold null, so null here means the bean has not been
            // created yet. Under the lock, the factory runs at most once per name and map.
            if (result == null) {
                result = objectFactory.getObject();
                scope.put(name, result);
            }
            return result;
        }
    }

    @Override
    public Object remove(String name) {
        // Only drops the object from the current map; its destruction callbacks are neither run
        // nor removed.
        return getScope().remove(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        Map<String, Object> scope = getScope();
        synchronized (scope) {
            // The callback list sits in the same map as the beans, so it lives and ends with the
            // token that owns that map.
            List<Runnable> callbacks = (List<Runnable>) scope.get(DESTRUCTION_CALLBACK);
            if (callbacks == null) {
                // Created and filled under the scope's lock, so parallel registrations on one token
                // are not lost.
                callbacks = new ArrayList<>();
                scope.put(DESTRUCTION_CALLBACK, callbacks);
            }
            callbacks.add(callback);
        }
    }

    @Override
    public Object resolveContextualObject(String key) {
        return getScope().get(key);
    }

    @Override
    public String getConversationId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // With no authentication the id is the fixed text "null_auth". Otherwise it is the
        // principal's toString, so two tokens with equal principals get the same id.
        return authentication == null ? "null_auth" : authentication.getPrincipal().toString();
    }

    private Map<String, Object> getScope() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // For example, each login wrapped by AuthenticationProivderWrapper gets its own map, so
        // two separate logins of one user hold separate beans.
        if (authentication instanceof ScopedToken) {
            return ((ScopedToken) authentication).getAttributes();
        } else {
            User currentUser = CurrentUserServiceImpl.currentUser();
            // The system-user map and the anonymous map live as long as this scope bean and are
            // shared by every caller that falls into them. The warning is logged on each such
            // lookup.
            if (currentUser != null && currentUser.isSystemUserInd()) {
                LOG.warn("System user is running out of 'com.belvodex.ipb.security.RunAsManager'");
                return systemUserScope;
            } else {
                return anonymousUserScope;
            }
        }
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    @CanInvoke
    public static interface ScopedToken {

        Map<String, Object> getAttributes();

    }

}
