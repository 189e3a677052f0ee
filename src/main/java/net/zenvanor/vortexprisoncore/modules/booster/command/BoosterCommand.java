/*
 * Handles the "booster" command, which needs an activate permission and at least four arguments: a
 * subcommand word, a configured booster id, a player name or -GLOBAL, and one or more duration
 * parts. It resolves the player to a UUID, sums the duration into seconds, builds BoosterData with
 * a null id, wraps it in an economy or effect booster by the entry's type and passes it to the
 * booster manager. Tab completion suggests each argument in turn from the same sources.
 */
package net.zenvanor.vortexprisoncore.modules.booster.command;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.booster.BoosterEntry;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.booster.BoosterManagerImpl;
import net.zenvanor.vortexprisoncore.modules.booster.types.EconomyBooster;
import net.zenvanor.vortexprisoncore.modules.booster.types.EffectBooster;
import net.zenvanor.vortexprisoncore.repository.data.BoosterData;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "booster")
public class BoosterCommand implements CommandExecutor, TabCompleter {

    @Inject
    private BoosterManagerImpl boosterManager;

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!sender.hasPermission("vortexprisoncore.booster.activate")) {
            Lang.send(sender, "General.No Permission");
            return true;
        }

        // Only args 1 onward are read; args[0] is the subcommand slot that tab completion fills
        // with "activate".
        if(args.length < 4) {
            Lang.send(sender, "Booster.Usage");
            return true;
        }

        String boosterId = args[1];
        BoosterEntry entry = Config.getBoosterEntry(boosterId);

        // -GLOBAL is kept as the literal player string instead of a UUID; any other name must
        // resolve through DataHelper.
        String player = args[2];
        UUID playerUuid = null;
        if(!player.equals("-GLOBAL")) {
            UUID uuid = DataHelper.getPlayerUUID(player);
            if(uuid == null) {
                Lang.send(sender, "General.Player Not Found");
                return true;
            }
            playerUuid = uuid;
        }

        // booster activate <booster> <player/-GLOBAL> <1d1h...(d/h/m/s/mo)>
        String[] timeArgs = Arrays.copyOfRange(args, 3, args.length);
        long duration;
        try {
            // Any parse failure, including NumberFormatException from a bad number, reaches the
            // catch as an IllegalArgumentException and shows usage.
            duration = convertDuration(timeArgs);
        } catch (IllegalArgumentException e) {
            Lang.send(sender, "Booster.Usage");
            return true;
        }

        BoosterData data = new BoosterData(null, boosterId, entry.getType(), entry.getMultiplier(), duration,
                playerUuid == null ? player : playerUuid.toString(), duration);

        // Same value as the player field passed to BoosterData: the UUID string, or "-GLOBAL".
        String playerId = playerUuid == null ? player : String.valueOf(playerUuid);

        // Entry types other than ECONOMY and EFFECT fall through without adding anything or
        // sending a message.
        switch (entry.getType()) {
            case ECONOMY:
                boosterManager.addBooster(new EconomyBooster(data, entry, playerId));
                Lang.send(sender, "Booster.Activated");
                break;
            case EFFECT:
                boosterManager.addBooster(new EffectBooster(data, entry, playerId));
                Lang.send(sender, "Booster.Activated");
                break;
        }

        return true;
    }

    /**
     * Each word needs a single unit suffix: "1d 2h" gives 86400 + 7200 = 93600 s, while "1d2h"
     * ends in h, leaves "1d2" after removing the h, and fails to parse. "mo" is checked first and
     * counts as 30 days. No words gives 0.
     */
    private long convertDuration(String[] time) {
        //60s 1m 1h 1d 1mo
        long totalSeconds = 0;
        //Loop through 60s, 1m, 1h, 1d, 1mo
        for (String part : time) {
            if (part.endsWith("mo")) {
                totalSeconds += (long) Integer.parseInt(part.replace("mo", "")) * 30 * 24 * 60 * 60;
            } else if (part.endsWith("d")) {
                totalSeconds += (long) Integer.parseInt(part.replace("d", "")) * 24 * 60 * 60;
            } else if (part.endsWith("h")) {
                totalSeconds += (long) Integer.parseInt(part.replace("h", "")) * 60 * 60;
            } else if (part.endsWith("m")) {
                totalSeconds += (long) Integer.parseInt(part.replace("m", "")) * 60;
            } else if (part.endsWith("s")) {
                totalSeconds += (long) Integer.parseInt(part.replace("s", ""));
            } else {
                throw new IllegalArgumentException("Invalid time format: " + part);
            }
        }
        return totalSeconds;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(sender.hasPermission("vortexprisoncore.booster.activate")) {
            // Suggestions follow the argument position: subcommand, booster id, player or -GLOBAL,
            // then sample durations for every later word.
            if(args.length == 1) {
                return List.of("activate");
            }

            if(args.length == 2) {
                return match(args[1], boosterManager.getBoosters().stream().map(BoosterEntry::getId).toArray(String[]::new));
            }
            //Player or -GLOBAL
            if(args.length == 3) {
                List<String> onlinePlayers = Bukkit.getOnlinePlayers().stream().map(HumanEntity::getName).collect(Collectors.toList());
                onlinePlayers.add("-GLOBAL");
                return match(args[2], onlinePlayers.toArray(new String[0]));
            }
            // Every position after the third gets the same duration samples, so several duration
            // parts can be completed.
            return match(args[args.length - 1], "60s", "30m", "1h", "6h", "1d", "1mo");
        }

        // Returning null leaves completion to Bukkit's default handling.
        return null;
    }

    private List<String> match(String arg, String... matches) {
        // Keeps any suggestion containing the typed text anywhere, so an empty argument returns
        // every candidate.
        return Stream.of(matches).filter(s -> s.startsWith(arg) || s.contains(arg)).collect(Collectors.toList());
    }

    public void setBoosterManager(BoosterManagerImpl boosterManager) {
        this.boosterManager = boosterManager;
    }
}
