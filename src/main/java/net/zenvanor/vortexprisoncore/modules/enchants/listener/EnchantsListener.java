/*
 * Passes block-break, inventory-add and experience-add events to the enchants on the player's
 * main-hand item. Each handler gives the event, held item and player to runEnchants. runEnchants
 * gets the item's enchants from the EnchantManager and runs each one whose declared event class
 * matches the fired event.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.listener;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.enchants.EnchantManager;
import net.zenvanor.vortexprisoncore.api.events.AddExperienceEvent;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

@RegisterListener
public class EnchantsListener implements Listener {

    /**
     * Set by injection, or through setEnchantManager.
     */
    @Inject
    private EnchantManager enchantManager;

    /**
     * The match uses equals on the exact runtime class, so an enchant declared for a superclass of
     * the fired event does not run. An empty hand (AIR) returns before the manager lookup.
     */
    private void runEnchants(Event event, ItemStack item, Player player){
        if(item.getType() == org.bukkit.Material.AIR) return;
        enchantManager.getEnchantsFromItem(item).forEach(enchant -> {
            if(enchant.getEvent().equals(event.getClass())) enchant.run(event, player, item);
        });
    }

    /**
     * ignoreCancelled keeps enchants away from a break an earlier handler has already cancelled.
     * LOW priority runs this before NORMAL-priority handlers.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onBlockBreak(BlockBreakEvent event){
        runEnchants(event, event.getPlayer().getInventory().getItemInMainHand(), event.getPlayer());
    }

    @EventHandler
    public void onInventoryAddItem(InventoryItemAddEvent event){
        runEnchants(event, event.getPlayer().getInventory().getItemInMainHand(), event.getPlayer());
    }

    @EventHandler
    public void onExperienceAdd(AddExperienceEvent event){
        runEnchants(event, event.getPlayer().getInventory().getItemInMainHand(), event.getPlayer());
    }

    public void setEnchantManager(EnchantManager enchantManager) {
        this.enchantManager = enchantManager;
    }
}
