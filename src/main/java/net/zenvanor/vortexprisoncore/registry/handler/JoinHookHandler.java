/*
 * Registers classes marked with RegisterJoinHook with the plugin, in the COMPONENTS registry
 * phase. handle skips any class that does not implement JoinHook and reuses a given instance or
 * builds one through the container. It passes the hook together with the order read from the
 * class's annotation, which is NORMAL when the annotation sets none. The plugin field must be set
 * before handle runs.
 */
package net.zenvanor.vortexprisoncore.registry.handler;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;
import net.zenvanor.vinject.di.registry.RegistryOrder;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;

import org.jetbrains.annotations.Nullable;

@Registry(annotation = RegisterJoinHook.class, order = RegistryOrder.COMPONENTS)
public class JoinHookHandler extends AnnotationHandler {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container) {
        JoinHook hook;

        if (!JoinHook.class.isAssignableFrom(clazz))
            return;

        if (object != null) {
            hook = (JoinHook) object;
        } else {
            // No instance given, create one through the container
            hook = (JoinHook) container.newInstance(clazz);
        }

        plugin.registerJoinHook(clazz.getAnnotation(RegisterJoinHook.class).order(), hook);
    }


    /**
     * Lets a caller supply the plugin without injection, which handle needs to be set.
     */
    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
