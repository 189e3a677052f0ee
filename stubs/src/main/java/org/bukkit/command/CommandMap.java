// Stand-in for the Paper API (org.bukkit.command.CommandMap): the server's commands by name, alias and prefix.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class here; Bukkit's CommandMap is an interface, implemented by SimpleCommandMap.
 */
public class CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT) + ":";
        known.put(prefix + command.getName().toLowerCase(Locale.ROOT), command);
        boolean registered = known.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command) == null;
        for (String alias : command.getAliases()) {
            known.put(prefix + alias.toLowerCase(Locale.ROOT), command);
            known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        return registered;
    }

    public Command getCommand(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs the command line; false when no such command exists. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) return false;
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + command.getName(), e);
        }
        return true;
    }
}
