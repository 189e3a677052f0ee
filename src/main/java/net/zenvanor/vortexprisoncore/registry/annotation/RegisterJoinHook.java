package net.zenvanor.vortexprisoncore.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.zenvanor.vortexprisoncore.registry.HookOrder;

/**
 * Annotation to mark a class as a join hook for auto-registration.
 * The annotation is only valid for classes that implement {@link net.zenvanor.vortexprisoncore.api.hooks.JoinHook}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterJoinHook {
    /**
     * JoinHookHandler passes this to registerJoinHook; hooks that leave it unset go in NORMAL.
     */
    HookOrder order() default HookOrder.NORMAL;
}
