package net.zenvanor.vortexprisoncore.core.utils;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public interface VortexCommandExecutor extends CommandExecutor, TabCompleter {

    /**
     * @return the options starting with input, ignoring case
     */
    default List<String> filterCompletions(String input, String... options) {
        return Stream.of(options).filter(option -> option.toLowerCase().startsWith(input.toLowerCase())).toList();
    }

    /**
     * @return the names of the online players starting with input, ignoring case
     */
    default List<String> filterOnlinePlayers(String input) {
        return filterCompletions(input, Bukkit.getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new));
    }
}
