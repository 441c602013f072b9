/*
 * Keeps a static reference to the Spring ApplicationContext so code outside injection can look up
 * beans by type. Spring calls setApplicationContext when it creates this component, and only the
 * first context is kept. getBean returns null until then, or when given a null class.
 */
package org.brivobex.data.consumer.server.util;

import java.util.Objects;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public final class SpringUtils implements ApplicationContextAware {
    private static ApplicationContext context;

    private SpringUtils() {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The null check repeated inside the lock keeps a context set by another thread from being
        // overwritten.
        if (Objects.isNull(context)) {
            synchronized (SpringUtils.class) {
                if (Objects.isNull(context)) {
                    context = applicationContext;
                }
            }
        }
    }

    public static <T> T getBean(Class<T> clazz) {
        if (Objects.isNull(context))
            return null;
        if (Objects.isNull(clazz))
            return null;
        return context.getBean(clazz);
    }
}
