/*
 * Run-time annotation on a handler class: the container creates each marked class, sorts the
 * handlers by order, then passes every scanned class carrying the named annotation to each handler
 * in turn.
 */
package net.zenvanor.vinject.annotation.component;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.zenvanor.vinject.di.registry.RegistryOrder;

/**
 * Marks an {@link net.zenvanor.vinject.di.registry.AnnotationHandler} handed every class carrying {@link #annotation()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Registry {

    Class<? extends Annotation> annotation();

    RegistryOrder order() default RegistryOrder.NORMAL;

}
