/*
 * Loads the configured economies once at construction, prepares their defaults through DataHelper
 * and registers one Bukkit command per economy. Player balances are read from DataHelper into
 * Economy objects and cached per UUID only while the player is online. onJoin fills the cache,
 * first writing default balances for a player with none, and onDisconnect drops it. Lookups for
 * offline players read the database on every call and return a map that is not cached.
 */
package net.zenvanor.vortexprisoncore.modules.economy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyEntry;
import net.zenvanor.vortexprisoncore.api.economy.EconomyManager;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.database.DataHelper;
import net.zenvanor.vortexprisoncore.modules.economy.command.EconomyCommand;
import net.zenvanor.vortexprisoncore.registry.HookOrder;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Component(registerSubclasses = EconomyManager.class)
@RegisterJoinHook(order = HookOrder.EARLY)
@RegisterDisconnectHook
public class EconomyManagerImpl implements EconomyManager, JoinHook, DisconnectHook {

    /**
     * Config order is kept, so getEconomies and the loading loops follow the order of the
     * Economies section.
     */
    private final Map<String, EconomyEntry> economies = new LinkedHashMap<>();
    /** Economies of the online players, by identifier */
    private final Map<UUID, Map<String, Economy>> playerEconomies = new ConcurrentHashMap<>();

    public EconomyManagerImpl() {
        // Each key under Economies is an economy identifier whose own section configures the
        // entry.
        ConfigurationSection section = Config.getEconomyConfig().getConfigurationSection("Economies");
        Map<String, BigDecimal> defaults = new HashMap<>();
        for (String identifier : section.getKeys(false)) {
            EconomyEntry entry = new EconomyEntryImpl(identifier, section.getConfigurationSection(identifier));
            economies.put(identifier, entry);
            defaults.put(identifier, entry.getDefaultValue());
        }
        // Receives the identifier-to-default map collected above.
        DataHelper.prepareEconomy(defaults);
        // Registered with "vortexprisoncore" as fallback prefix, so each command also answers as
        // vortexprisoncore:<command>.
        economies.values().forEach(entry -> Bukkit.getCommandMap().register("vortexprisoncore", new EconomyBukkitCommand(entry)));
    }

    @Override
    public List<EconomyEntry> getEconomies() {
        // Returns a copy, so callers cannot change the registered economies.
        return new ArrayList<>(economies.values());
    }

    @Override
    public EconomyEntry getEconomyEntry(String identifier) {
        return economies.get(identifier);
    }

    @Override
    public Set<Economy> getEconomies(UUID playerUUID) {
        // Never creates balances; a player with no stored balances gives an empty set.
        return new HashSet<>(getPlayerEconomies(playerUUID, false).values());
    }

    @Override
    public void validateEconomies(UUID playerUUID) {
        // Any stored balance counts as set up, so defaults are written only for a player with none
        // at all, and an economy added later is not filled in here.
        if (!DataHelper.getPlayerEconomy(playerUUID).isEmpty()) return;
        Map<String, BigDecimal> defaults = new HashMap<>();
        economies.forEach((identifier, entry) -> defaults.put(identifier, entry.getDefaultValue()));
        DataHelper.updatePlayerEconomy(playerUUID, defaults);
    }

    @Override
    public Economy getEconomy(String identifier, UUID playerUUID) {
        return getEconomy(identifier, playerUUID, false);
    }

    @Override
    public Economy getEconomy(String identifier, UUID playerUUID, boolean create) {
        // Null when the player has no stored balance for that identifier or the identifier is not
        // configured.
        return getPlayerEconomies(playerUUID, create).get(identifier);
    }

    /**
     * The player's economies from the cache, else from the database (cached when the player is online)
     */
    private Map<String, Economy> getPlayerEconomies(UUID playerUUID, boolean create) {
        Map<String, Economy> cached = playerEconomies.get(playerUUID);
        // The cached map itself is returned, not a copy.
        if (cached != null) return cached;
        // Runs before reading, so the defaults just written are loaded.
        if (create) validateEconomies(playerUUID);

        Map<String, BigDecimal> balances = DataHelper.getPlayerEconomy(playerUUID);
        Player player = Bukkit.getPlayer(playerUUID);
        // Names of offline players come from the database.
        String playerName = player != null ? player.getName() : DataHelper.getPlayerName(playerUUID);
        Map<String, Economy> loaded = new HashMap<>();
        economies.forEach((identifier, entry) -> {
            BigDecimal balance = balances.get(identifier);
            // Only configured economies with a stored balance are loaded; stored balances of
            // unconfigured identifiers are ignored.
            if (balance != null) loaded.put(identifier, new EconomyImpl(entry, playerUUID, playerName, balance));
        });
        // Only players Bukkit finds online are cached, and onDisconnect removes them again.
        if (player != null) playerEconomies.put(playerUUID, loaded);
        return loaded;
    }

    @Override
    public void onJoin(Player player) {
        // create = true gives a new player default balances before the first load.
        getPlayerEconomies(player.getUniqueId(), true);
    }

    @Override
    public void onDisconnect(Player player) {
        playerEconomies.remove(player.getUniqueId());
    }

    /**
     * The command of an economy, registered at run time under its Command and Aliases
     */
    private static class EconomyBukkitCommand extends Command {

        private final EconomyCommand executor;

        EconomyBukkitCommand(EconomyEntry entry) {
            // Bukkit's Command arguments are name, description, usage and aliases: the economy's
            // command, its name, "/" plus the command, and its aliases.
            super(entry.getCommand(), entry.getName(), "/" + entry.getCommand(), entry.getAliases());
            this.executor = new EconomyCommand(entry);
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
            // Execution and tab completion both go to the economy's EconomyCommand.
            return executor.onCommand(sender, this, label, args);
        }

        @Override
        public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            return executor.onTabComplete(sender, this, alias, args);
        }
    }
}
