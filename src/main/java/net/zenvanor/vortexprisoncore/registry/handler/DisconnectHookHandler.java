/*
 * Registers classes marked with RegisterDisconnectHook with the plugin as the injector's registry
 * reaches them. handle ignores any class that does not implement DisconnectHook. It uses the
 * instance passed in when there is one and otherwise has the container build one. It then hands
 * the hook to the plugin, so the plugin field must be set before handle is called.
 */
package net.zenvanor.vortexprisoncore.registry.handler;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;

import org.jetbrains.annotations.Nullable;

@Registry(annotation = RegisterDisconnectHook.class)
public class DisconnectHookHandler extends AnnotationHandler {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container) {
        DisconnectHook hook;

        if (!DisconnectHook.class.isAssignableFrom(clazz))
            return;

        if (object != null) {
            hook = (DisconnectHook) object;
        }  else {
            // No instance given, create one through the container
            hook = (DisconnectHook) container.newInstance(clazz);
        }

        plugin.registerDisconnectHook(hook);
    }


    /**
     * Lets a caller supply the plugin without injection, which handle needs to be set.
     */
    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
