/*
 * Registry handler for classes annotated with RegisterListener: it takes the given instance, or
 * has the container create one, and registers it with Bukkit under the injected plug-in so its
 * event handlers receive events. Classes that do not implement Listener are skipped.
 */
package net.zenvanor.vortexprisoncore.registry.handler;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;

@Registry(annotation = RegisterListener.class)
public class ListenerHandler extends AnnotationHandler {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container) {
        Listener listener;

        if (!Listener.class.isAssignableFrom(clazz))
            return;

        if (object != null) {
            listener = (Listener) object;
        } else {
            // No instance given, create one through the container
            listener = (Listener) container.newInstance(clazz);
        }

        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }
}
