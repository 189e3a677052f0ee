/*
 * Handles the admin-only /vpc command: 'reload' reloads configs and runs reload hooks, 'economy
 * import essentials' copies balances from Essentials user files into the money economy on an async
 * task, and any other argument shape prints usage. Tab completion offers the same three-level
 * argument tree. Senders lacking the admin permission get no reply from onCommand, which still
 * returns true so Bukkit prints no usage message of its own.
 */
package net.zenvanor.vortexprisoncore.commands;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyManager;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.utils.VortexCommandExecutor;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "vpc")
public class VPCCommand implements VortexCommandExecutor {
    @Override
    @SuppressWarnings({ "deprecation", "ResultOfMethodCallIgnored" })
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (sender.hasPermission("vortexprisoncore.admin")) {
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                Config.reloadConfigs();
                VortexPrisonCore.getInstance().runReloadHooks();
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Configs and modules reloaded!")), sender);
            } else if (args.length == 0) {
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc reload")), sender);
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc economy import essentials §7- §4No Confirmation!")), sender);
            } else if (args.length == 3) {
                if (args[0].equalsIgnoreCase("economy") && args[1].equalsIgnoreCase("import") && args[2].equalsIgnoreCase("essentials")) {
                    AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Importing essentials economy (async)...")));
                    // The file walk and balance writes run off the main server thread, so the
                    // command returns at once and the finish message comes later from the task.
                    Bukkit.getScheduler().runTaskAsynchronously(VortexPrisonCore.getInstance(), () -> {
                        EconomyManager economyManager = VortexPrisonCoreApi.getEconomyManager();
                        File file = new File("plugins/Essentials/userdata");
                        // When the userdata folder is missing, the task reports an error and stops
                        // before any balance is touched.
                        if (!file.exists()) {
                            AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <error_color>Essentials economy not found!")));
                            return;
                        }
                        File[] files = file.listFiles();
                        int processed = 0;
                        // Log progress roughly every 5%
                        int logInterval = Math.max(1, files.length / 20);
                        for (File userFile : files) {
                            // Every path through the loop increments processed once, including
                            // each skip; the log line is written before the current file is
                            // handled, so 0/N is logged first.
                            if (processed % logInterval == 0) {
                                VortexPrisonCore.getInstance().getLogger().info("[EssentiaslConverter] Processed " + processed + "/" + files.length + " files (" + processed * 100 / files.length + "%)");
                            }
                            if (!userFile.getName().endsWith(".yml")) {
                                processed++;
                                continue;
                            }
                            // The file name without its .yml suffix is taken as the player's UUID
                            // string.
                            String uuid = userFile.getName().replace(".yml", "");
                            YamlConfiguration config = YamlConfiguration.loadConfiguration(userFile);
                            // Files flagged npc, and files without a money entry, are skipped.
                            if (config.getBoolean("npc", false)) {
                                processed++;
                                continue;
                            }
                            // The balance stays a string and is parsed by BigDecimal, so decimal
                            // values are not rounded through a double.
                            String balance = config.getString("money");
                            if (balance == null) {
                                processed++;
                                continue;
                            }
                            String playerName = config.getString("lastAccountName");
                            uuid = userFile.getName().replace(".yml", "");
                            try {
                                // Player data is created only when no UUID is stored for the
                                // file's last account name, so an already known name is not
                                // registered again.
                                if (DataHelper.getPlayerUUID(playerName) == null) {
                                    DataHelper.createPlayerData(UUID.fromString(uuid), playerName);
                                }
                                // validateEconomies is called before the money economy is fetched;
                                // a null economy leaves the balance untouched.
                                economyManager.validateEconomies(UUID.fromString(uuid));
                                Economy moneyEconomy = economyManager.getEconomy("money", UUID.fromString(uuid));
                                if (moneyEconomy != null) {
                                    // The imported value is passed to setBalance rather than added
                                    // to the existing balance.
                                    moneyEconomy.setBalance(new BigDecimal(balance));
                                }
                            } catch (IllegalArgumentException e) {
                                // Not a UUID or not a number: the file is skipped, the others are imported
                                VortexPrisonCore.getInstance().getLogger().warning("[EssentiaslConverter] Skipped " + userFile.getName() + ": " + e.getMessage());
                            }
                            processed++;
                        }
                        // Sent once the loop ends, however many files were skipped.
                        AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Essentials economy imported!")));
                    });
                } else {
                    AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc reload")), sender);
                    AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc economy import essentials - No Confirmation!")), sender);
                }
            } else {
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc reload")), sender);
                AdventureUtils.sendMessage(AdventureUtils.formatComponent(Lang.replaceStaticPlaceholders("<prefix> <primary-color>Usage: <secondary-color>/vpc economy import essentials - No Confirmation!")), sender);
            }
        }
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Other commands and non-admin senders get null, which Bukkit treats as its default
        // completion of online player names.
        if (!command.getName().equalsIgnoreCase("vpc") || !sender.hasPermission("vortexprisoncore.admin")) return null;
        if (args.length == 1) {
            // Each level offers candidates only when the earlier words match: after 'economy'
            // comes import, after 'economy import' comes essentials; the partial current word is
            // passed to filterCompletions.
            return filterCompletions(args[0], "reload", "economy");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("economy")) {
            return filterCompletions(args[1], "import");
        } else if (args.length == 3 && args[0].equalsIgnoreCase("economy") && args[1].equalsIgnoreCase("import")) {
            return filterCompletions(args[2], "essentials");
        }
        return null;
    }
}
