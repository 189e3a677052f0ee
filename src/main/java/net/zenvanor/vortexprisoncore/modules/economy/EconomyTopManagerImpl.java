/*
 * Keeps a cached top list for each configured economy so that getToplist never queries storage.
 * The constructor reads the list size and refresh interval from Settings and loads each economy's
 * list synchronously. It then schedules an async repeating task that reloads every cached list.
 */
package net.zenvanor.vortexprisoncore.modules.economy;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.economy.EconomyTopManager;
import net.zenvanor.vortexprisoncore.api.util.Pair;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.database.DataHelper;

import org.bukkit.Bukkit;

@Component(
        registerSubclasses = EconomyTopManager.class
)
public class EconomyTopManagerImpl implements EconomyTopManager {

    /**
     * These defaults apply when the Settings section is absent.
     */
    private int toplistSize = 10;
    private int updateIntervalMinutes = 10;
    private Map<String, LinkedList<Pair<String, Long>>> toplistEntries;

    public EconomyTopManagerImpl(VortexPrisonCore plugin) {
        ConfigurationSection settings = Config.getEconomyConfig().getConfigurationSection("Settings");
        if (settings != null) {
            toplistSize = settings.getInt("Toplist Size", 10);
            updateIntervalMinutes = settings.getInt("Update Interval Minutes", 10);
        }

        // A concurrent map, because the async task replaces values while other threads read them.
        toplistEntries = new ConcurrentHashMap<>();
        for (String economy : Config.getEconomyConfig().getConfigurationSection("Economies").getKeys(false)) {
            toplistEntries.put(economy, DataHelper.getEconomyTopList(economy, toplistSize));
        }

        // Period in ticks is 20 × 60 × minutes, so 10 minutes is 12000 ticks; the initial delay of
        // 0 means a first reload runs right after startup.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // replaceAll refreshes only the keys loaded in the constructor.
            toplistEntries.replaceAll((e, v) -> DataHelper.getEconomyTopList(e, toplistSize));
        }, 0, 20*60L*updateIntervalMinutes);
    }

    @Override
    public LinkedList<Pair<String, Long>> getToplist(String economy) {
        // Returns null for an economy that was not configured at startup.
        return toplistEntries.get(economy);
    }

}
