package net.zenvanor.vortexprisoncore.core.vinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook} for auto-registration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterReloadHook {
}
