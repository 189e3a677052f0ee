/*
 * Handles the /prisonenchant command, which either lists a player's unlocked enchants or puts an
 * enchant on the pickaxe a player holds in the main hand. For the apply path the arguments are
 * checked in a fixed order: enchant name, then numeric level, then target, then held item. A level
 * of zero removes the enchant instead of adding it. Tab completion suggests enchant names for the
 * first argument, levels up to the enchant's maximum for the second, and online player names for
 * the third.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.enchants.Enchant;
import net.zenvanor.vortexprisoncore.api.enchants.UnlockedEnchantData;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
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

@RegisterCommand(commandName = "prisonenchant")
public class EnchantCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        if (cmd.getName().equalsIgnoreCase("prisonenchant")) {
            // The permission check runs before any argument parsing, so every subcommand, the list
            // one included, needs this node.
            if (!sender.hasPermission("prisonbackpacks.enchant")) {
                sender.sendMessage("§cNincs jogod ehhez!");
                return true;
            }

            // The "list <player>" form only works for online players, because Bukkit.getPlayer
            // resolves names among connected players. It sends a header line and then one line per
            // unlocked enchant with its stored level.
            if (args.length == 2 && args[0].equalsIgnoreCase("list")) {
                String target = args[1];
                Player player = Bukkit.getPlayer(target);
                if (player == null) {
                    Lang.send(sender, "General.Player Not Found");
                    return true;
                }

                UnlockedEnchantData unlockedEnchants = VortexPrisonCoreApi.getEnchantManager().getUnlockedEnchants(player);
                Lang.send(sender, "Enchant.New Enchants Unlocked");
                for (String enchantName : unlockedEnchants.getUnlockedEnchants()) {
                    Lang.send(sender, "Enchant.New Enchants Unlocked Line", new MiniMessagePlaceholder("enchant", enchantName), new MiniMessagePlaceholder("level", unlockedEnchants.getEnchantLevel(enchantName)));
                }

                return true;
            }


            if (args.length == 3 && args[0].equalsIgnoreCase("unlock")) {
                return true;
            }

            // Apply usage is "<enchant> <level> [player]", so fewer than two arguments can't name
            // both an enchant and a level.
            if (args.length < 2) {
                sender.sendMessage("§c/prisonenchant <enchant> [level] [player]");
                return true;
            }

            Set<String> enchantNames = VortexPrisonCoreApi.getEnchantManager().getEnchantNames();

            // Set.contains is an exact, case-sensitive match, so the name must be typed as the
            // manager returns it, even though tab completion matches case-insensitively.
            if (!enchantNames.contains(args[0])) {
                sender.sendMessage("§cNem létező enchant!");
                return true;
            }

            // Initialised only to satisfy definite assignment. A non-numeric level returns from
            // the catch, so the value is always parsed by the time it is used.
            int level = 0;
            try {
                level = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cA szint csak szám lehet!");
                return true;
            }

            // clone(level) builds an enchant instance carrying the requested level. The name was
            // checked against getEnchantNames just above, so getEnchant is called with a known
            // name.
            Enchant enchant = VortexPrisonCoreApi.getEnchantManager().getEnchant(args[0]).clone(level);
            // With a third argument the enchant goes to that online player. Otherwise it goes to
            // the sender, which then has to be a player to pass the check below.
            CommandSender target = args.length == 3 ? sender.getServer().getPlayer(args[2]) : sender;

            if (!(target instanceof Player) || target == null) {
                sender.sendMessage("§cNem található játékos!");
                return true;
            }

            Player player = (Player) target;
            ItemStack item = player.getInventory().getItemInMainHand();

            // Any material whose enum name ends in "_PICKAXE" counts, for example DIAMOND_PICKAXE
            // or NETHERITE_PICKAXE.
            if (!item.getType().name().endsWith("_PICKAXE")) {
                sender.sendMessage("§cA játékosnak egy csákányt kell tartania a kezében!");
                return true;
            }

            // A level of 0 removes the enchant from the item. For example, "/prisonenchant explode
            // 0" strips explode from the held pickaxe.
            if (level == 0) {
                VortexPrisonCoreApi.getEnchantManager().removeEnchantFromItem(item, enchant);
                sender.sendMessage("§aEnchant eltávolítva!");
                return true;
            }

            VortexPrisonCoreApi.getEnchantManager().addEnchantsToItem(item, enchant);
            return true;
        }
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("prisonenchant")) {
            if (args.length == 1 && args[0].equals("")) {
                // An empty first argument means nothing has been typed yet, so every enchant name
                // is offered without filtering.
                return VortexPrisonCoreApi.getEnchantManager().getEnchantNames().stream().toList();
            }else if (args.length == 1) {
                // Prefix match ignoring case, so typing "EX" still suggests a lower-case
                // "explode".
                List<String> enchantMatches = new ArrayList<>();
                for (String enchantName : VortexPrisonCoreApi.getEnchantManager().getEnchantNames()) {
                    if (enchantName.toLowerCase().startsWith(args[0].toLowerCase())) {
                        enchantMatches.add(enchantName);
                    }
                }
                return enchantMatches;
            } else if (args.length == 2) {
                // Levels are offered from 1 up to getMaxLevel and filtered by the typed prefix.
                // With a maximum of 12, typing "1" suggests 1, 10, 11 and 12. An unknown enchant
                // name falls through to the null return.
                Enchant enchant = VortexPrisonCoreApi.getEnchantManager().getEnchant(args[0]);
                if (enchant != null) {
                    List<String> levelMatches = new ArrayList<>();
                    for (int i = 1; i <= enchant.getMaxLevel(); i++) {
                        if (String.valueOf(i).startsWith(args[1])) {
                            levelMatches.add(String.valueOf(i));
                        }
                    }
                    return levelMatches;
                }
            } else if (args.length == 3) {
                List<String> playerMatches = new ArrayList<>();
                for (Player player : sender.getServer().getOnlinePlayers()) {
                    if (player.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
                        playerMatches.add(player.getName());
                    }
                }
                return playerMatches;
            }
        }
        // Returning null lets Bukkit use its default completion of online player names.
        return null;
    }
}
