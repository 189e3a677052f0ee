// Stand-in for PlaceholderAPI's plug-in (me.clip.placeholderapi.PlaceholderAPIPlugin): registers the command
// `/papi parse <player> <text...>`, which sends the resolved text to the sender.
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Bukkit.getCommandMap().register("placeholderapi", new Command("papi") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
                    sender.sendMessage("Usage: /papi parse <player> <text...>");
                    return true;
                }
                // Only an online player's name is accepted here; PlaceholderAPI's own "me" for the
                // sender is not recognised.
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    sender.sendMessage("Unknown player: " + args[1]);
                    return true;
                }
                sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
                return true;
            }
        });
    }
}
