/*
 * Loads mines from the Mines section of the mines config, keeps them by id in a concurrent map and
 * drives their refills. Each loaded or created mine is refilled straight away. A repeating async
 * timer then asks every mine whether it should refill. createMine also writes the new mine back to
 * the config and saves it. The join and disconnect hooks update the player list of the mine at the
 * player's location, and joining players not yet listed are lifted above it.
 */
package net.zenvanor.vortexprisoncore.modules.mines;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.hooks.DisconnectHook;
import net.zenvanor.vortexprisoncore.api.hooks.JoinHook;
import net.zenvanor.vortexprisoncore.api.mines.Bounds;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineData;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.mines.RefillType;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterDisconnectHook;
import net.zenvanor.vortexprisoncore.registry.annotation.RegisterJoinHook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Component(registerSubclasses = MineManager.class)
@RegisterDisconnectHook
@RegisterJoinHook
public class MineManagerImpl implements MineManager, JoinHook, DisconnectHook {

    private final Map<String, Mine> mines;

    public MineManagerImpl(VortexPrisonCore plugin, BlockEditorManager blockEditorManager) {
        mines = new ConcurrentHashMap<>();
        ConfigurationSection minesSection = Config.getMinesConfig().getConfigurationSection("Mines");
        if (minesSection != null) {
            for (String mineId : minesSection.getKeys(false)) {
                ConfigurationSection mineSection = minesSection.getConfigurationSection(mineId);
                RefillType refillType;
                try {
                    // valueOf throws for a missing or unknown name. That mine is skipped with a
                    // warning and the rest still load.
                    refillType = RefillType.valueOf(mineSection.getString("Refill Type"));
                } catch (Exception e) {
                    plugin.getLogger().warning("Invalid refill type for mine " + mineId + ". Disabling mine.");
                    continue;
                }
                // A TreeMap keeps entries sorted by material name; a repeated material keeps its
                // last chance.
                Map<String, Double> blocks = new TreeMap<>();
                List<String> blocksList = mineSection.getStringList("Blocks");
                for (String block : blocksList) {
                    // Entries are material:chance, so STONE:70 maps STONE to 70.0. Three-part
                    // entries and entries without a chance are skipped with a warning. A
                    // non-numeric chance throws from parseDouble, which is not caught here.
                    String[] blockData = block.split(":");
                    if (blockData.length == 3) { //Custom block
                        plugin.getLogger().warning("Custom blocks are not supported yet. Skipping " + blockData[0] + ":" + blockData[1]);
                        continue;
                    }
                    if (blockData.length < 2) {
                        plugin.getLogger().warning("No chance for block " + block + " of mine " + mineId + ". Skipping it.");
                        continue;
                    }
                    blocks.put(blockData[0], Double.parseDouble(blockData[1]));
                }
                // A mine with no usable blocks is skipped, since generateMineFill divides by the
                // total chance.
                if (blocks.isEmpty()) {
                    plugin.getLogger().warning("No blocks for mine " + mineId + ". Disabling mine.");
                    continue;
                }
                MineData mineData = new MineData(mineId,
                        mineSection.getString("Name"),
                        mineSection.getString("World"),
                        mineSection.getString("Lower Corner"),
                        mineSection.getString("Upper Corner"),
                        refillType,
                        mineSection.getString("Refill"),
                        blocks);
                Mine mine = new MineImpl(mineData);
                this.mines.put(mineId, mine);
                mine.refill();
            }
        }

        // The first check runs after a 100-tick delay, then every Refill Task Interval ticks
        // (default 20). Each mine's shouldRefill returns false while its refill is queued, so the
        // same fill is not queued again.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (Mine mine : mines.values()) {
                if (mine.shouldRefill()) mine.refill();
            }
        }, 100, Config.getMinesConfig().getInt("Settings.Refill Task Interval", 20));
    }

    @Override
    public @Nullable Mine getMine(String id) {
        return mines.get(id);
    }

    @Override
    public boolean isMineExists(String id) {
        return mines.containsKey(id);
    }

    @Override
    public @Nullable Mine getMineAt(Location location) {
        // A linear scan that returns the first mine whose bounds contain the location, or null
        // when none do. For overlapping mines, the map's iteration order decides.
        for (Mine mine : mines.values()) {
            if (mine.getBounds().isInside(location)) return mine;
        }
        return null;
    }

    @Override
    public Mine createMine(MineData mineData) {
        Mine mine = new MineImpl(mineData);
        // A mine already stored under the same id is replaced in the map.
        mines.put(mineData.getId(), mine);
        YamlConfig config = Config.getMinesConfig();
        ConfigurationSection minesSection = config.getConfigurationSection("Mines");
        if (minesSection == null) minesSection = config.createSection("Mines");
        ConfigurationSection mineSection = minesSection.createSection(mineData.getId());
        mineSection.set("Name", mineData.getName());
        mineSection.set("World", mineData.getWorld());
        mineSection.set("Lower Corner", mineData.getLowerCorner());
        mineSection.set("Upper Corner", mineData.getUpperCorner());
        mineSection.set("Refill Type", mineData.getRefillType().name());
        mineSection.set("Refill", mineData.getRefillValue());
        // Blocks are written back in the material:chance form the constructor reads; the chance
        // uses Double's string form, for example 70.0.
        List<String> blocks = mineData.getBlocks().entrySet().stream()
                .map(entry -> entry.getKey() + ":" + entry.getValue())
                .toList();
        mineSection.set("Blocks", blocks);
        Config.saveMinesConfig();
        mine.refill();
        return mine;
    }

    @Override
    public @NotNull Map<String, Mine> getMines() {
        return mines;
    }

    @Override
    public void onDisconnect(Player player) {
        // Only the mine at the player's current location is updated.
        Mine mine = getMineAt(player.getLocation());
        if (mine != null) {
            mine.getPlayers().remove(player);
        }
    }

    @Override
    public void onJoin(Player player) {
        Mine mine = this.getMineAt(player.getLocation());
        if (mine != null) {
            // The contains check keeps the list free of duplicates, and the teleport to one block
            // above the upper corner happens only for a player not already listed.
            if(!mine.getPlayers().contains(player)) {
                mine.getPlayers().add(player);
                Location location = player.getLocation();
                Bounds bounds = mine.getBounds();
                location.setY(bounds.getUpperCorner().getY() + 1);
                player.teleport(location);
            }
        }
    }
}
