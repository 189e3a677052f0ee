/*
 * Handles the permission-gated command that gives a named online player a throwaway pickaxe item
 * from the pickaxe manager. The target name and pickaxe id are read from the second and third
 * arguments, and each is checked before the item is added to the target's inventory. Tab
 * completion offers the word give, then online player names, then known pickaxe ids, each filtered
 * against what has been typed.
 */
package net.zenvanor.vortexprisoncore.modules.pickaxe.throwaway.command;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.pickaxe.PickaxeManager;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "throwawaypickaxe")
public class ThrowawayPickaxeCommand implements CommandExecutor, TabCompleter {

    @Inject
    private PickaxeManager pickaxeManager;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The same permission gates tab completion, so hidden users see no suggestions.
        if (sender.hasPermission("vortexprisoncore.throwawaypickaxe")) {
            // Three arguments are required because the first is the subcommand word and the target
            // and pickaxe follow it.
            if (args.length < 3) {
                Lang.send(sender, "ThrowawayPickaxe.Usage");
                return true;
            }
            Player target = sender.getServer().getPlayer(args[1]);
            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }
            String pickaxe = args[2];
            // A null result means no pickaxe is registered under that id; the same lookup supplies
            // the item given below.
            if (pickaxeManager.getThrowawayPickaxe(pickaxe) == null) {
                Lang.send(sender, "ThrowawayPickaxe.Pickaxe Not Found");
                return true;
            }
            target.getInventory().addItem(pickaxeManager.getThrowawayPickaxe(pickaxe));
            Lang.send(sender, "ThrowawayPickaxe.Give", new MiniMessagePlaceholder("player", target.getName()), new MiniMessagePlaceholder("pickaxe", pickaxe));
            return true;
        } else {
            Lang.send(sender, "General.No Permission");
        }
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning null lets Bukkit fall back to its default completion of player names.
        if (!sender.hasPermission("vortexprisoncore.throwawaypickaxe")) return null;

        if (args.length == 1) {
            return List.of("give");
        }

        if (args.length == 2) {
            return match(args[1], Bukkit.getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new));
        }

        if (args.length == 3) {
            return match(args[2], pickaxeManager.getThrowawayPickaxes().keySet().toArray(new String[0]));
        }

        return null;
    }

    private List<String> match(String arg, String... matches) {
        // Case-sensitive substring matching; typing "ia" suggests "diamond", and an empty argument
        // suggests every entry.
        return Stream.of(matches).filter(s -> s.startsWith(arg) || s.contains(arg)).collect(Collectors.toList());
    }


    public void setPickaxeManager(PickaxeManager pickaxeManager) {
        this.pickaxeManager = pickaxeManager;
    }

}
