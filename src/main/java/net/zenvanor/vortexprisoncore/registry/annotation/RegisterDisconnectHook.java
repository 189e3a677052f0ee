package net.zenvanor.vortexprisoncore.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a class as a disconnect hook for auto-registration.
 * The annotation is only valid for classes that implement {@link net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterDisconnectHook {
}
