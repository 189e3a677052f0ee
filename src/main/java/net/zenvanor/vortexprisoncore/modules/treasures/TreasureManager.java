/*
 * Maps each mine name, plus the key "global", to its TreasureEntry set, built from the treasures
 * config at construction and on every reload, and runs the matching entries for a block break. The
 * map is static and volatile, so the static runTreasures can read it from an async task without an
 * instance. onReload builds a new map and publishes it with a single reference write.
 */
package net.zenvanor.vortexprisoncore.modules.treasures;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterReloadHook;

import org.bukkit.entity.Player;

@Component
@RegisterReloadHook
public class TreasureManager implements ReloadHook {

    private static volatile Map<String, Set<TreasureEntry>> treasures;

    public TreasureManager() {
        onReload();
    }

    @SuppressWarnings("unused")
    public Set<String> getMines() {
        // Includes "global" and mines listed with no treasures.
        return treasures.keySet();
    }

    public Map<String, Set<TreasureEntry>> getTreasures() {
        // The view wraps the map that is current at the time of the call; a later reload swaps in
        // a new map, which this view does not show.
        return Collections.unmodifiableMap(treasures);
    }

    public static void runTreasures(String mine, Player player) {
        for (Map.Entry<String, Set<TreasureEntry>> treasure : treasures.entrySet()) {
            String id = treasure.getKey();
            // Only global treasures and those whose key equals the mine name exactly are run.
            if(!id.equals("global") && !id.equals(mine)) continue;
            for(TreasureEntry treasureEntry : treasure.getValue()) {
                treasureEntry.runTreasure(player);
            }
        }
    }

    @Override
    public void onReload() {
        // Loaded aside and published at once, so block-break tasks never see a half-loaded map
        Map<String, Set<TreasureEntry>> treasures = new ConcurrentHashMap<>();
        //Load treasures from the treasures config
        YamlConfig config = Config.getTreasuresConfig();
        config.getKeys(false).forEach(treasureType -> {
            // The top-level key is matched in any case but is always stored as "global".
            if(treasureType.equalsIgnoreCase("Global")) {
                config.getConfigurationSection(treasureType + ".Treasures").getKeys(false).forEach(treasureId -> {
                    treasures.putIfAbsent("global", new HashSet<>());
                    // Entry paths look like "Global.Treasures.Gold".
                    treasures.get("global").add(new TreasureEntry(treasureType + ".Treasures." + treasureId));
                });
            } else if(treasureType.equalsIgnoreCase("Mines")) {
                config.getConfigurationSection(treasureType).getKeys(false).forEach(mineId -> {
                    // A mine is registered even without treasures, which is why getMines can list
                    // empty mines.
                    treasures.putIfAbsent(mineId, new HashSet<>());
                    // Mines without a "Treasures" section stay with an empty set.
                    if (config.getConfigurationSection(treasureType + "." + mineId + ".Treasures") == null) return;
                    config.getConfigurationSection(treasureType + "." + mineId + ".Treasures").getKeys(false).forEach(treasureId -> {
                        treasures.get(mineId).add(new TreasureEntry(treasureType + "." + mineId + ".Treasures." + treasureId));
                    });
                });
            }
        });
        TreasureManager.treasures = treasures;
    }
}
