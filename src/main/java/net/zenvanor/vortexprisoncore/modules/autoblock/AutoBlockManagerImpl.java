/*
 * Turns loose items in an inventory into their block form, using conversion rules read from the
 * auto-block YAML config. reload() rebuilds three lookup tables keyed by source material, and the
 * constructor calls it so the tables are filled before any stack call. stack(Player) checks the
 * per-player toggle kept in PlayerData, then hands the inventory to stack(Inventory). That method
 * counts the plain items of each source material, removes whole multiples of the configured amount
 * and adds the matching number of blocks.
 */
package net.zenvanor.vortexprisoncore.modules.autoblock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.yaml.YamlConfig;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.autoblock.AutoBlockManager;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.config.Config;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Component(registerSubclasses = {AutoBlockManager.class})
public class AutoBlockManagerImpl implements AutoBlockManager {

    // Source items needed per block. reload() writes this and the other two tables in one step, so
    // all three always share the same key set.
    private Map<Material, Integer> STACK_AMOUNT;
    private Set<Material> STACKABLE_MATERIALS = new HashSet<>();
    private Map<Material, Material> ITEM_TO_BLOCK = new HashMap<>();

    @Inject
    private VortexPrisonCore plugin;

    // The plugin is assigned before reload() because reload() logs bad config lines through its
    // logger.
    public AutoBlockManagerImpl(VortexPrisonCore plugin) {
        this.plugin = plugin;
        reload();
    }

    @Override
    public void setAutoBlockEnabled(Player player, boolean enabled) {
        PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player.getUniqueId());
        playerData.setAutoBlockEnabled(enabled);
    }

    @Override
    public boolean isAutoBlockEnabled(Player player) {
        PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(player.getUniqueId());
        return playerData.isAutoBlockEnabled();
    }

    @Override
    public void stack(Player player) {
        if (!isAutoBlockEnabled(player))
            return;

        stack(player.getInventory());
    }

    @Override
    public void stack(Inventory inventory) {
        for (Material fromMaterial : STACKABLE_MATERIALS) {
            // Only stacks with no enchantments and no display name count toward the total, so
            // named or enchanted items are never used up.
            int allTarget = inventory.all(fromMaterial).values().stream().filter(itemStack -> itemStack.getEnchantments().isEmpty() && !itemStack.getItemMeta().hasDisplayName()).mapToInt(ItemStack::getAmount).sum();
            int stackSize = STACK_AMOUNT.get(fromMaterial);
            if (allTarget < stackSize) {
                continue;
            }
            // Example: 150 plain items at a stack size of 9 give 16 blocks, so 144 items are
            // removed and 6 stay loose.
            int blocks = allTarget / stackSize;
            int toRemove = blocks * stackSize;
            // Items are removed in chunks of at most 64. For 144 that is 64, then 64, then the
            // final 16.
            while (toRemove > 64) {
                inventory.removeItem(new ItemStack(fromMaterial, 64));
                toRemove -= 64;
            }
            inventory.removeItem(new ItemStack(fromMaterial, toRemove));
            // blocks that find no room are given back as the items they were made of
            while (blocks > 64) {
                // A leftover of 3 blocks is returned as 3 × 9 = 27 source items when the stack
                // size is 9.
                inventory.addItem(new ItemStack(ITEM_TO_BLOCK.get(fromMaterial), 64)).values().forEach(left -> inventory.addItem(new ItemStack(fromMaterial, left.getAmount() * stackSize)));
                blocks -= 64;
            }
            inventory.addItem(new ItemStack(ITEM_TO_BLOCK.get(fromMaterial), blocks)).values().forEach(left -> inventory.addItem(new ItemStack(fromMaterial, left.getAmount() * stackSize)));
        }
    }

    @Override
    public void reload() {
        // Fresh tables are built on each reload, so a line deleted from the config stops applying.
        STACK_AMOUNT = new HashMap<>();
        ITEM_TO_BLOCK = new HashMap<>();
        STACKABLE_MATERIALS = new HashSet<>();

        YamlConfig config = Config.getAutoBlockConfig();
        List<String> autoBlocks = config.getStringList("AutoBlocks");
        // Each line has the form FROM:TO:AMOUNT
        for (String line : autoBlocks) {
            // Any invalid material or amount logs a warning and skips the whole line, so no
            // partial entry is stored. A repeated FROM replaces the earlier target and amount.
            String[] split = line.split(":");
            Material from = Material.getMaterial(split[0]);
            if (from == null) {
                plugin.getLogger().warning("Invalid material in auto block config: " + split[0] + " in line: " + line);
                continue;
            }
            Material to = Material.getMaterial(split[1]);
            if (to == null) {
                plugin.getLogger().warning("Invalid material in auto block config: " + split[1] + " in line: " + line);
                continue;
            }
            int amount;
            try {
                amount = Integer.parseInt(split[2]);
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Invalid amount in auto block config: " + split[2] + " in line: " + line);
                continue;
            }
            STACKABLE_MATERIALS.add(from);
            ITEM_TO_BLOCK.put(from, to);
            STACK_AMOUNT.put(from, amount);
        }
    }

    // Replaces the plugin used for logging in reload().
    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
