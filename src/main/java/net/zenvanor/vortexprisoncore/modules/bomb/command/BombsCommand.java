/*
 * Handles the admin-only /bombs command, which gives bomb items to an online player or reloads
 * bomb definitions, and offers tab completion for it. onCommand checks the permission, then
 * branches on the first argument: "give" validates the player, bomb tier and amount before adding
 * the item stack, and "reload" reloads the bombs config and then the injected manager.
 * onTabComplete suggests subcommands, online player names and bomb ids by case-insensitive prefix.
 */
package net.zenvanor.vortexprisoncore.modules.bomb.command;

import java.util.List;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.bomb.Bomb;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.modules.bomb.BombImpl;
import net.zenvanor.vortexprisoncore.modules.bomb.BombsManagerImpl;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "bombs")
public class BombsCommand implements CommandExecutor, TabCompleter {

    /**
     * Injected manager used to look up bomb tiers by id and to reload them.
     */
    @Inject
    private BombsManagerImpl bombsManager;

    /**
     * Injected plugin, used here only for its logger.
     */
    @Inject
    private VortexPrisonCore plugin;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Ignores calls for any other command name, returning true so Bukkit prints no usage text.
        if (!command.getName().equalsIgnoreCase("bombs")) return true;
        // Every subcommand, including reload, needs this one admin permission.
        if (!sender.hasPermission("vortexprisoncore.bombs.admin")) {
            Lang.send(sender, "General.No Permission");
            return true;
        }

        if (args.length == 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/bombs give <player> <bomb> <amount>")));
            AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/bombs reload")));
            return true;
        }

        // Expects give <player> <bomb> [amount].
        if (args[0].equalsIgnoreCase("give")) {
            // Player and bomb are required, but the amount is not, so three arguments are enough.
            if (args.length < 3) {
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/bombs give <player> <bomb> <amount>")));
                return true;
            }

            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }

            // Unknown tier ids stop here, so the cast below always gets a bomb object.
            if (bombsManager.getBomb(args[2]) == null) {
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <secondary-color>Error: <primary-color>The bomb tier <secondary-color>'" + args[2] + "' <primary-color>does not exist. Please check the name and try again.")));
                return true;
            }

            BombImpl bomb = (BombImpl) bombsManager.getBomb(args[2]);

            try {
                // A missing amount defaults to 1: "/bombs give Steve small" gives 1, and "/bombs
                // give Steve small 5" gives 5.
                int amount = args.length > 3 ? Integer.parseInt(args[3]) : 1;

                if (amount <= 0) {
                    Lang.send(sender, "General.Less Than Zero");
                    return true;
                }

                // firstEmpty() returns -1 when no slot is empty; the attempt is then only logged
                // to the console and the sender gets no message.
                if (target.getInventory().firstEmpty() == -1) {
                    plugin.getLogger().warning("Player " + target.getName() + " inventory is full! Tried to give " + amount + " " + args[2] + " bombs!");
                    return true;
                }

                target.getInventory().addItem(bomb.getItem(amount));
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Gave <secondary-color>" + target.getName() + " <primary-color>" + amount + " <secondary-color>" + args[2] + " <primary-color>bombs.")));
                return true;
            } catch (NumberFormatException e) {
                Lang.send(sender, "General.Less Than Zero");
                return true;
            }
        }

        if (args[0].equalsIgnoreCase("reload")) {
            Config.reloadBombsConfig();
            bombsManager.reload();
            // Unlike the other messages here, this one is sent to the command sender explicitly.
            AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Bombs reloaded!")), sender);
            return true;
        }

        // Unknown subcommands do nothing, and returning true keeps Bukkit from printing usage.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The name is compared case-sensitively here, unlike onCommand.
        if (command.getName().equals("bombs") && sender.hasPermission("vortexprisoncore.bombs.admin")) {
            if (args.length == 1) {
                // An empty first argument suggests only "give"; "reload" shows only once the typed
                // prefix matches it.
                if (args[0].isEmpty()) return List.of("give");

                return Stream.of("give", "reload")
                        .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                        .toList();
            }

            // The second argument of give completes to the names of online players.
            if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> {
                            // An empty argument matches every name.
                            if (args[1].isEmpty()) return true;
                            return s.toLowerCase().startsWith(args[1].toLowerCase());
                        })
                        .toList();
            }

            // The third argument of give completes to the ids of all loaded bombs.
            if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
                return BombsManagerImpl.getBombs().stream()
                        .map(Bomb::getId)
                        .filter(s -> {
                            if (args[2].isEmpty()) return true;
                            return s.toLowerCase().startsWith(args[2].toLowerCase());
                        })
                        .toList();
            }
        }

        // Null makes Bukkit fall back to its default completion of player names.
        return null;
    }

    public void setBombsManager(BombsManagerImpl bombsManager) {
        this.bombsManager = bombsManager;
    }

    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
