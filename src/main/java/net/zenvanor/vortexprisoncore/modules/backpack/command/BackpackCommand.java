/*
 * Admin-only handler for the backpack command and its tab completion. A three-argument give
 * request looks up an online player and a registered backpack by id, then puts that backpack's
 * item in the player's inventory; any other input from an admin prints two usage lines. Completion
 * offers online player names for the second argument and registered backpack ids for the third,
 * both filtered by case-insensitive prefix. The plugin field is filled by injection or by
 * setPlugin, and it must be set before a give request runs.
 */
package net.zenvanor.vortexprisoncore.modules.backpack.command;

import java.util.List;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.backpack.RegisteredBackpack;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "backpack")
public class BackpackCommand implements CommandExecutor, TabCompleter {

    @Inject
    private VortexPrisonCore plugin;

    public BackpackCommand() {

    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("backpack")) {
            // Senders without the admin permission get no reply at all.
            if (sender.hasPermission("vortexprisoncore.admin")) {
                // Needs exactly three arguments with give first; for example, give Steve basic
                // makes args[1] the player name and args[2] the backpack id. An offline or unknown
                // player falls through to the usage lines below.
                if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
                    Player target = plugin.getServer().getPlayer(args[1]);
                    if (target != null) {
                        ItemStack backpackItem = VortexPrisonCoreApi.getBackpackManager().getRegisteredBackpack(args[2]).getItem();
                        // firstEmpty returns -1 when no slot is free. In that case nothing is
                        // given and only a server-log warning is written.
                        if (target.getInventory().firstEmpty() != -1) {
                            target.getInventory().addItem(backpackItem);
                            AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Gave <secondary-color>" + target.getName() + " <primary-color>a <secondary-color>" + args[2] + " <primary-color>backpack!")));
                        } else {
                            plugin.getLogger().warning("Player " + target.getName() + " inventory is full! Tried to give a " + args[2] + " backpack!");
                        }
                        // Returning here skips the usage lines whether or not the item fit.
                        return true;
                    }
                }

                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/backpack give <player> <backpack>")));
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/backpack reload")));
            }
        }
        // Always true, so the server never adds its own usage text on top of this command's
        // replies.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("backpack") && sender.hasPermission("vortexprisoncore.admin")) {
            // args.length counts the word still being typed, so a length of 2 means the player
            // name is being completed. An empty partial word keeps every online name.
            if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(s -> {
                            if (args[1].isEmpty()) {
                                return true;
                            }
                            return s.toLowerCase().startsWith(args[1].toLowerCase());
                        }).toList();
            } else if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
                // Same prefix filter, applied to backpack ids for the third word.
                return VortexPrisonCoreApi.getBackpackManager().getRegisteredBackpacks().stream()
                        .map(RegisteredBackpack::getId)
                        .filter(s -> {
                            if (args[2].isEmpty()) {
                                return true;
                            }
                            return s.toLowerCase().startsWith(args[2].toLowerCase());
                        }).toList();
            }
        }

        // Returning null rather than an empty list hands completion back to the server's default
        // behaviour.
        return null;
    }

    /**
     * Lets the plugin reference be set directly instead of through injection.
     */
    public void setPlugin(VortexPrisonCore instance) {
        this.plugin = instance;
    }

}
