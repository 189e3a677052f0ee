/*
 * Runs one economy's command. With no arguments a player sees their own balance, and "pay" moves
 * money between online players. "balance", "give", "take" and "set" go through
 * processAdminCommand, and the last three need the admin permission. Console senders skip the
 * player branch. Checks run in order (usage, online target, number, non-negative, funds), and the
 * first failure sends a Lang message and returns true.
 */
package net.zenvanor.vortexprisoncore.modules.economy.command;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyEntry;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexprisoncore.core.utils.VortexCommandExecutor;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EconomyCommand implements VortexCommandExecutor {

    /**
     * The economy this executor reads from and writes to.
     */
    private final EconomyEntry economyEntry;

    public EconomyCommand(@NotNull EconomyEntry economyEntry) {
        this.economyEntry = economyEntry;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Accepts the command name if it equals the economy name ignoring case or appears exactly
        // among the aliases; anything else returns false.
        if (!(command.getName().equalsIgnoreCase(economyEntry.getName()) || economyEntry.getAliases().contains(command.getName()))) return false;

        if (sender instanceof Player player) {
            // A null economy is reported to the player as an error naming the identifier.
            Economy economy = VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), player);
            if (economy == null) {
                Lang.send(player, "General.Error", new MiniMessagePlaceholder("error", "Economy not found: " + economyEntry.getIdentifier()));
                return true;
            }

            if (args.length == 0) {
                //Show balance
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(economyEntry.getBalanceMessage(), Lang.createPlaceholders(new MiniMessagePlaceholder("amount", economy.getBalance()))), player);
                return true;
            }

            // Lowercased with a fixed locale so the comparisons below don't depend on the server's
            // default locale.
            String action = args[0].toLowerCase(Locale.ENGLISH);

            if (action.equalsIgnoreCase("pay")) {
                //Pay another player
                if (!economyEntry.isAllowPay()) {
                    Lang.send(player, "Economy.Pay Disabled");
                    return true;
                }

                // Pay needs both a target and an amount, in the form pay <player> <amount>.
                if (args.length < 3) {
                    Lang.send(player, "Economy.Pay Usage", new MiniMessagePlaceholder("command", economyEntry.getCommand()));
                    return true;
                }

                // Only online players can be paid.
                Player target = player.getServer().getPlayer(args[1]);
                if (target == null) {
                    Lang.send(player, "General.Player Not Found");
                    return true;
                }

                BigDecimal amount;
                try {
                    // The amount is parsed through double, so "12.5" and "1e3" are accepted. NaN
                    // and Infinity pass parseDouble, but BigDecimal.valueOf throws
                    // NumberFormatException for them, so they get the same reply.
                    amount = BigDecimal.valueOf(Double.parseDouble(args[2]));
                } catch (NumberFormatException e) {
                    Lang.send(player, "General.Invalid Number");
                    return true;
                }

                // Zero passes this check.
                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    Lang.send(player, "General.Less Than Zero");
                    return true;
                }

                if (!economy.hasBalance(amount)) {
                    Lang.send(player, "Economy.Not Enough Money");
                    return true;
                }

                // The sender is debited first, then the target is credited without boosters, so
                // the target gets exactly the amount taken. Paying yourself removes and re-adds
                // the same amount, which leaves the balance unchanged.
                economy.removeBalance(amount);
                VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), target).addBalance(amount, false);

                // Sender and recipient each get their configured message, with the amount as plain
                // text.
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(economyEntry.getSentMessage(), Lang.createPlaceholders(
                        new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                        new MiniMessagePlaceholder("target", target.getName())
                )), player);
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(economyEntry.getReceivedMessage(), Lang.createPlaceholders(
                        new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                        new MiniMessagePlaceholder("sender", player.getName())
                )), target);
                return true;
            }

            // A player whose first argument is not pay falls through to the shared handler; the
            // console always does.
            return processAdminCommand(sender, args);
        }

        return processAdminCommand(sender, args);
    }

    private boolean processAdminCommand(CommandSender sender, String[] args) {
        //Balance of another player
        if (args.length >= 1 && args[0].equalsIgnoreCase("balance")) {
            if (args.length == 1) {
                Lang.send(sender, "Economy.Balance Usage", new MiniMessagePlaceholder("command", economyEntry.getCommand()));
                return true;
            }

            Player target = sender.getServer().getPlayer(args[1]);

            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }

            Economy economy = VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), target);
            if (economy == null) {
                Lang.send(sender, "General.Error", new MiniMessagePlaceholder("error", "Economy not found: " + economyEntry.getIdentifier()));
                return true;
            }

            Lang.send(sender, "Economy.Balance Other",
                    new MiniMessagePlaceholder("player", target.getName()),
                    new MiniMessagePlaceholder("amount", String.valueOf(economy.getBalance())),
                    new MiniMessagePlaceholder("economy", economyEntry.getName()));

            return true;
        }

        //Admin commands
        //Give
        if (args.length >= 2 && args[0].equalsIgnoreCase("give") && sender.hasPermission("vortexprisoncore.economy.admin")) {
            if (args.length < 3) {
                Lang.send(sender, "Economy.Give Usage", new MiniMessagePlaceholder("command", economyEntry.getCommand()));
                return true;
            }

            Player target = sender.getServer().getPlayer(args[1]);

            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }

            BigDecimal amount;
            try {
                // Parsed straight from the text, so the typed decimal is kept until addBalance
                // rounds it; "1,000" or "abc" throw NumberFormatException.
                amount = new BigDecimal(args[2]);
            } catch (NumberFormatException e) {
                Lang.send(sender, "General.Invalid Number");
                return true;
            }

            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                Lang.send(sender, "General.Less Than Zero");
                return true;
            }

            // Boosters are skipped, so the target receives exactly the given amount, rounded to
            // two places.
            VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), target).addBalance(amount, false);

            Lang.send(sender, "Economy.Give",
                    new MiniMessagePlaceholder("player", target.getName()),
                    new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                    new MiniMessagePlaceholder("economy", economyEntry.getName()));

            return true;
        }

        //Take
        if (args.length >= 2 && args[0].equalsIgnoreCase("take") && sender.hasPermission("vortexprisoncore.economy.admin")) {
            if (args.length < 3) {
                Lang.send(sender, "Economy.Take Usage", new MiniMessagePlaceholder("command", economyEntry.getCommand()));
                return true;
            }

            Player target = sender.getServer().getPlayer(args[1]);

            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }

            BigDecimal amount;
            try {
                amount = new BigDecimal(args[2]);
            } catch (NumberFormatException e) {
                Lang.send(sender, "General.Invalid Number");
                return true;
            }

            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                Lang.send(sender, "General.Less Than Zero");
                return true;
            }

            Economy economy = VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), target);
            if (economy == null) {
                Lang.send(sender, "General.Error", new MiniMessagePlaceholder("error", "Economy not found: " + economyEntry.getIdentifier()));
                return true;
            }

            // Refuses to take more than the target holds, so the balance cannot go below zero
            // through this path.
            if (!economy.hasBalance(amount)) {
                Lang.send(sender, "Economy.Take Negative");
                return true;
            }

            economy.removeBalance(amount);

            Lang.send(sender, "Economy.Take",
                    new MiniMessagePlaceholder("player", target.getName()),
                    new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                    new MiniMessagePlaceholder("economy", economyEntry.getName()));

            return true;
        }

        //Set
        if (args.length >= 2 && args[0].equalsIgnoreCase("set") && sender.hasPermission("vortexprisoncore.economy.admin")) {
            if (args.length < 3) {
                Lang.send(sender, "Economy.Set Usage", new MiniMessagePlaceholder("command", economyEntry.getCommand()));
                return true;
            }

            Player target = sender.getServer().getPlayer(args[1]);

            if (target == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }

            BigDecimal amount;
            try {
                amount = new BigDecimal(args[2]);
            } catch (NumberFormatException e) {
                Lang.send(sender, "General.Invalid Number");
                return true;
            }

            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                Lang.send(sender, "General.Less Than Zero");
                return true;
            }

            // Negatives have already returned above, so zero is the lowest value that reaches
            // setBalance.
            VortexPrisonCoreApi.getEconomyManager().getEconomy(economyEntry.getIdentifier(), target).setBalance(amount);

            Lang.send(sender, "Economy.Set",
                    new MiniMessagePlaceholder("player", target.getName()),
                    new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                    new MiniMessagePlaceholder("economy", economyEntry.getName()));

            return true;
        }
        // No subcommand matched, or the admin permission was missing.
        return false;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // First-argument suggestions are balance and pay for everyone, plus give, take and set
        // with the admin permission, each run through filterCompletions against the lowercased
        // input.
        if (args.length == 1) {
            List<String> matches = new ArrayList<>(
                    filterCompletions(args[0].toLowerCase(Locale.ENGLISH), "balance", "pay")
            );
            if (sender.hasPermission("vortexprisoncore.economy.admin")) {
                matches.addAll(filterCompletions(args[0].toLowerCase(Locale.ENGLISH), "give", "take", "set"));
            }
            return matches;
        }
        if (args.length == 2) {
            // For the second argument, online player names are offered for pay, and for give, take
            // and set only with the admin permission.
            if ((args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("take") || args[0].equalsIgnoreCase("set")) && sender.hasPermission("vortexprisoncore.economy.admin")) {
                return filterOnlinePlayers(args[1]);
            }
            if (args[0].equalsIgnoreCase("pay")) {
                return filterOnlinePlayers(args[1]);
            }
        }
        // Returns null for every other argument position or subcommand.
        return null;
    }
}
