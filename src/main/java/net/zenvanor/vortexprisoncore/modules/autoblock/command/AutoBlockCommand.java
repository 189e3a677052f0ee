/*
 * Runs the /autoblock command and a join hook for the auto-block toggle. With no argument the
 * toggle flips, and "on" or "off" set it directly. Turning it on also runs a stacking pass on the
 * player's inventory right away. On join, a player who has the toggle on but no longer holds the
 * permission has it switched off.
 */
package net.zenvanor.vortexprisoncore.modules.autoblock.command;

import java.util.List;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.autoblock.AutoBlockManager;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.core.utils.VortexCommandExecutor;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterJoinHook
@RegisterCommand(commandName = "autoblock")
public class AutoBlockCommand implements VortexCommandExecutor, JoinHook {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        if (cmd.getName().equalsIgnoreCase("autoblock")) {
            // Only players have an inventory and a stored toggle, so any other sender gets the
            // player-only message.
            if (!(sender instanceof Player player)) {
                Lang.send(sender, "General.Player Only Command");
                return true;
            }
            if (!player.hasPermission("vortexprisoncore.autoblock")) {
                Lang.send(player, "General.No Permission");
                return true;
            }

            AutoBlockManager autoBlockManager = VortexPrisonCoreApi.getAutoBlockManager();
            boolean enabled = autoBlockManager.isAutoBlockEnabled(player);
            // Shows the usage line, then flips the current state.
            if (args.length == 0) {
                Lang.send(player, "AutoBlock.Usage");
                if (enabled) {
                    Lang.send(player, "AutoBlock.Off");
                    autoBlockManager.setAutoBlockEnabled(player, false);
                } else {
                    Lang.send(player, "AutoBlock.On");
                    autoBlockManager.setAutoBlockEnabled(player, true);
                    // The flag must be set first, because stack(Player) returns early when
                    // auto-block is off.
                    autoBlockManager.stack(player);
                }
                return true;
            }

            // Any other argument count, or a word other than on or off, falls through with no
            // reply.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("on")) {
                    Lang.send(player, "AutoBlock.On");
                    autoBlockManager.setAutoBlockEnabled(player, true);
                    autoBlockManager.stack(player);
                    return true;
                }
                if (args[0].equalsIgnoreCase("off")) {
                    Lang.send(player, "AutoBlock.Off");
                    autoBlockManager.setAutoBlockEnabled(player, false);
                    return true;
                }
            }
        }
        // Returning true means Bukkit never prints the command's default usage message.
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String @NotNull [] args) {
        // Offers "on" and "off" for the first argument only, matched against the lowercased text
        // typed so far. Returning null leaves later arguments to Bukkit's default completion.
        if (args.length == 1) {
            return filterCompletions(args[0].toLowerCase(), "on", "off");
        }
        return null;
    }

    @Override
    public void onJoin(Player player) {
        // Drops a toggle that was saved while the player still had the permission.
        if (VortexPrisonCoreApi.getAutoBlockManager().isAutoBlockEnabled(player)) {
            //Check for permissions
            if (!player.hasPermission("vortexprisoncore.autoblock")) {
                VortexPrisonCoreApi.getAutoBlockManager().setAutoBlockEnabled(player, false);
            }
        }
    }
}
