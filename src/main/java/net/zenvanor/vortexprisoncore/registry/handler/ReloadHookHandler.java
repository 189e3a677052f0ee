/*
 * Registry handler for classes annotated with RegisterReloadHook: it takes the given instance, or
 * has the container create one, and hands it to the plug-in's registerReloadHook. Classes that do
 * not implement ReloadHook are skipped without error.
 */
package net.zenvanor.vortexprisoncore.registry.handler;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterReloadHook;

import org.jetbrains.annotations.Nullable;

@Registry(annotation = RegisterReloadHook.class)
public class ReloadHookHandler extends AnnotationHandler {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container) {
        ReloadHook hook;

        if (!ReloadHook.class.isAssignableFrom(clazz))
            return;

        if (object != null) {
            hook = (ReloadHook) object;
        } else {
            // No instance given, create one through the container
            hook = (ReloadHook) container.newInstance(clazz);
        }

        plugin.registerReloadHook(hook);
    }
}
