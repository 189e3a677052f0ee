/*
 * Registry handler for classes annotated with RegisterCommand: it binds an executor to the plug-in
 * command named in the annotation, using the given object or one the container builds. Classes
 * that are not CommandExecutors are skipped.
 */
package net.zenvanor.vortexprisoncore.registry.handler;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Registry;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.di.registry.AnnotationHandler;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.Nullable;

@Registry(annotation = RegisterCommand.class)
public class CommandHandler extends AnnotationHandler {

    @Inject
    private VortexPrisonCore plugin;

    @Override
    public void handle(Class<?> clazz, @Nullable Object object, DependencyContainer container) {
        CommandExecutor executor;

        if (!CommandExecutor.class.isAssignableFrom(clazz))
            return;

        if (object != null) {
            executor = (CommandExecutor) object;
        } else {
            // No instance given, create one through the container
            executor = (CommandExecutor) container.newInstance(clazz);
        }

        // The command name must be declared by the plug-in, since getCommand returns null for
        // unknown names.
        PluginCommand command = plugin.getCommand(clazz.getAnnotation(RegisterCommand.class).commandName());
        command.setExecutor(executor);
        // Tab completion is wired only when the executor also implements TabCompleter.
        if (executor instanceof TabCompleter tabCompleter)
            command.setTabCompleter(tabCompleter);
    }
}
