package net.zenvanor.vinject.di.registry;

import net.zenvanor.vinject.di.DependencyContainer;

import org.jetbrains.annotations.Nullable;

/**
 * Handles the classes carrying the annotation named by the handler's {@link net.zenvanor.vinject.annotation.component.Registry}.
 */
public abstract class AnnotationHandler {

    /**
     * @param clazz     a scanned class carrying the annotation
     * @param object    the component built from that class, or null when it is no component
     * @param container the container, to build instances with
     */
    public abstract void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container);

}
