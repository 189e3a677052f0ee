/*
 * Handles the admin-only mine command, which can reset a mine by id, import mine definitions from
 * CataMines YAML files, hand out a tagged region selector axe, or create a mine from a player's
 * selection. The import and create branches build a MineData and pass it to the injected
 * MineManager, and reset asks that manager for an existing mine. The create branch reads the
 * per-player selection in MineSelectionHandler, which MinesListener fills as the player clicks
 * blocks with the axe, and clears it once the mine is made. Tab completion never suggests
 * anything.
 */
package net.zenvanor.vortexprisoncore.modules.mines.command;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineData;
import net.zenvanor.vortexprisoncore.api.mines.MineManager;
import net.zenvanor.vortexprisoncore.api.mines.RefillType;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterCommand;
import net.zenvanor.vortexprisoncore.modules.mines.selection.MineSelection;
import net.zenvanor.vortexprisoncore.modules.mines.selection.MineSelectionHandler;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@RegisterCommand(commandName = "mine")
public class MinesCommand implements CommandExecutor, TabCompleter {

    /**
     * Every subcommand checks, looks up or creates mines through this manager.
     */
    private final MineManager mineManager;

    public MinesCommand(MineManager mineManager) {
        this.mineManager = mineManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The permission check runs before any argument parsing, so an unauthorised sender gets
        // the same reply whatever they typed.
        if (!sender.hasPermission("vortexprisoncore.admin")) {
            Lang.send(sender, "General.No Permission");
            return true;
        }
        // Reset is the only subcommand checked before the player test, so the console can use it.
        if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            String mineId = args[1];
            if (mineManager.isMineExists(mineId)) {
                Mine mine = mineManager.getMine(mineId);
                // Guards against the manager reporting the id as existing but returning no mine;
                // both failure paths send the same not-found message.
                if (mine == null) {
                    Lang.send(sender, "Mines.Mine Not Found");
                    return true;
                }
                mine.refill();
                Lang.send(sender, "Mines.Mine Reset");
            } else {
                Lang.send(sender, "Mines.Mine Not Found");
            }
            return true;
        }
        // Any other input from a non-player, even an unknown subcommand, ends in the player-only
        // message; unknown input from a player falls through and does nothing.
        if (sender instanceof Player player) {
            // Imports mine definitions from CataMines configuration files
            if (args.length == 1 && args[0].equalsIgnoreCase("convert")) {
                // A relative path, resolved against the server process's working directory.
                final File cataMinesDirectory = new File("plugins/CataMines/mines");
                if (!cataMinesDirectory.exists()) {
                    Lang.send(player, "Mines.CataMines Directory Not Found");
                    return true;
                }
                // Only entries whose names end in .yml are imported.
                final List<File> files = List.of(Arrays.stream(Objects.requireNonNull(cataMinesDirectory.listFiles())).filter(file1 -> file1.getName().endsWith(".yml")).toArray(File[]::new));
                if (files.isEmpty()) {
                    Lang.send(player, "Mines.CataMines No Files Found");
                    return true;
                }
                for (File file : files) {
                    final YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file);
                    final String id = configuration.getString("name");
                    // A display name that is missing, or equal to "default" in any letter case,
                    // falls back to the mine id.
                    String name = configuration.getString("display-name", "default");
                    if (name.equalsIgnoreCase("default")) {
                        name = id;
                    }
                    // Only the first region and its first composition are read; a file lacking
                    // either is skipped without a message.
                    final ConfigurationSection region = configuration.getConfigurationSection("regions.region-0");
                    if (region == null) continue;
                    final String world = region.getString("world");
                    final String lowerCorner = region.getString("selection.min");
                    final String upperCorner = region.getString("selection.max");
                    final Map<String, Double> blocks = new HashMap<>();
                    final ConfigurationSection compositions = region.getConfigurationSection("compositions.composition-0.blocks");
                    if (compositions == null) continue;
                    for (String key : compositions.getKeys(false)) {
                        // Names are upper-cased and the namespace prefix is removed. For example,
                        // minecraft:oak_log[axis=y] becomes OAK_LOG[AXIS=Y], then OAK_LOG after
                        // the bracket step below. A missing block defaults to stone.
                        String block = compositions.getString(key+".block","stone").toUpperCase(Locale.ENGLISH).replace("MINECRAFT:","");
                        // Strip block state data such as "[axis=y]"
                        if (block.contains("[")) {
                            block = block.substring(0,block.indexOf("["));
                        }
                        final double chance = compositions.getDouble(key+".chance",100.0);
                        // Entries that reduce to the same block name overwrite each other, so the
                        // last chance read wins; a missing chance counts as 100.
                        blocks.put(block,chance);
                    }
                    // Every imported mine gets a time-based refill with the value 5m, whatever the
                    // source file says.
                    RefillType refillType = RefillType.TIME;
                    String refillValue = "5m";
                    MineData mineData = new MineData(id,name,world,lowerCorner,upperCorner,refillType,refillValue,blocks);
                    // No message is sent after the loop, so a completed import is silent.
                    mineManager.createMine(mineData);
                }

                return true;
            }
            if (args.length == 1 && args[0].equalsIgnoreCase("selector")) {
                ItemStack selector = new ItemStack(Material.DIAMOND_AXE);
                AdventureUtils.formatItemName(selector, "<blue>Mine Region Selector");
                AdventureUtils.formatItemLore(selector, "<gray>Left click to set the first position", "<gray>Right click to set the second position");
                ItemMeta meta = selector.getItemMeta();
                PersistentDataContainer container = meta.getPersistentDataContainer();
                // The listener recognises the selector only by the presence of a byte under
                // MINE_SELECTOR_KEY; the axe material and the display name play no part.
                container.set(VortexPrisonCore.MINE_SELECTOR_KEY, PersistentDataType.BYTE, (byte) 1);
                // getItemMeta hands back a copy, so the meta must be set back on the stack for the
                // tag to take effect.
                selector.setItemMeta(meta);
                player.getInventory().addItem(selector);
                Lang.send(player, "Mines.Selector Given");
                return true;
            }
            if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
                MineSelection selection = MineSelectionHandler.getSelection(player.getUniqueId());
                // Both corners must be set; a player who clicked only once has a selection object
                // with one null position.
                if (selection == null || selection.getFirstPosition() == null || selection.getSecondPosition() == null) {
                    Lang.send(player, "Mines.Selector Not Set");
                    return true;
                }
                // The mine stores a single world name, taken from the first position, so both
                // corners must lie in that world.
                if (!selection.getFirstPosition().getWorld().equals(selection.getSecondPosition().getWorld())) {
                    Lang.send(player, "Mines.Selector Different Worlds");
                    return true;
                }
                String mineId = args[1];
                if (mineManager.isMineExists(mineId)) {
                    Lang.send(player, "Mines.Mine Already Exists");
                    return true;
                }
                // The id doubles as the display name, and the block mix starts as 100 percent
                // stone. Corners are stored as floored block coordinates joined by commas: a click
                // at x 10.7, y 64, z -5.2 is stored as "10,64,-6".
                MineData mineData = new MineData(mineId, mineId, selection.getFirstPosition().getWorld().getName(),
                        selection.getFirstPosition().getBlockX() + "," + selection.getFirstPosition().getBlockY() + "," + selection.getFirstPosition().getBlockZ(),
                        selection.getSecondPosition().getBlockX() + "," + selection.getSecondPosition().getBlockY() + "," + selection.getSecondPosition().getBlockZ(), RefillType.TIME, "5m", new HashMap<>() {{
                    put("STONE", 100d);
                }});
                // The selection is cleared before the mine is created, so each new mine needs
                // fresh clicks.
                MineSelectionHandler.removeSelection(player.getUniqueId());
                mineManager.createMine(mineData);
                Lang.send(player, "Mines.Mine Created");
                return true;
            }
        } else {
            Lang.send(sender, "General.Player Only Command");
            return true;
        }

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return List.of();
    }
}
