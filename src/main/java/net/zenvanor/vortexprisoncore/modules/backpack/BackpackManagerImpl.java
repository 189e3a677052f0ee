/*
 * Keeps the set of backpack types read from the Backpacks section of the backpack config and finds
 * the backpack items a player carries. The set is static and is rebuilt by reload, which the
 * constructor calls, so every instance shares the set loaded last. getBackpacks scans the
 * inventory slots for items tagged with BACKPACK_KEY and wraps each one, tied to its slot.
 */
package net.zenvanor.vortexprisoncore.modules.backpack;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.backpack.BackpackManager;
import net.zenvanor.vortexprisoncore.api.backpack.PlayerBackpack;
import net.zenvanor.vortexprisoncore.api.backpack.RegisteredBackpack;
import net.zenvanor.vortexprisoncore.config.Config;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

@Component(
        registerSubclasses = BackpackManager.class
)
public class BackpackManagerImpl implements BackpackManager {

    /**
     * reload replaces this set rather than clearing it, so an unmodifiable view taken earlier
     * keeps showing the old set.
     */
    private static Set<RegisteredBackpack> backpacks;

    public BackpackManagerImpl() {
        reload();
    }

    @Override
    public Set<RegisteredBackpack> getRegisteredBackpacks() {
        return Collections.unmodifiableSet(backpacks);
    }

    @Override
    public RegisteredBackpack getRegisteredBackpack(String id) {
        // A linear search by exact, case-sensitive id that returns null when nothing matches.
        return backpacks.stream().filter(backpack -> backpack.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Set<PlayerBackpack> getBackpacks(Player player) {
        Set<PlayerBackpack> backpacks = new HashSet<>();
        Inventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        // The slot index is kept so that each wrapper can later be matched against an open
        // backpack.
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null || !item.hasItemMeta()) continue;
            PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
            // Only the presence of the tag is checked here, not whether its id is still
            // registered.
            if (container.has(VortexPrisonCore.BACKPACK_KEY)) {
                // the open backpack takes the items itself, so that closing it keeps them
                backpacks.add(player.getOpenInventory().getTopInventory().getHolder() instanceof PlayerBackpack open && open.getSlot() == slot ? open : new PlayerBackpackImpl(player, item, slot));
            }
        }
        return backpacks;
    }

    @Override
    public void reload() {
        backpacks = new HashSet<>();
        ConfigurationSection backpacksSection = Config.getBackpackConfig().getConfigurationSection("Backpacks");
        // getKeys(false) gives only direct children, so each top-level key under Backpacks becomes
        // one backpack id.
        backpacksSection.getKeys(false).forEach(backpackId -> {
            backpacks.add(
                    new RegisteredBackpackImpl(backpackId)
            );
        });
    }

}
