/*
 * Gives the mined items a second time when the enchant triggers for the player. It listens for
 * InventoryItemAddEvent and does nothing for items added outside a mine, that is when the event's
 * mine is null.
 */
package net.zenvanor.vortexprisoncore.modules.enchants.enchant;

import java.util.Collection;
import java.util.Collections;

import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantManagerImpl;
import net.zenvanor.vortexprisoncore.modules.enchants.EnchantWrapper;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class DoubleDropEnchant extends EnchantWrapper {

    public DoubleDropEnchant(int level) {
        super(EnchantManagerImpl.getEnchantEntry("double_drop"), level, InventoryItemAddEvent.class);
    }

    @Override
    public void run(Event event, Player player, ItemStack item) {
        if (event instanceof InventoryItemAddEvent inventoryItemAddEvent) {
            if (inventoryItemAddEvent.getMine() == null || !apply(player)) {
                return;
            }

            // The event's current item list is passed back to addItems through a read-only view,
            // so every item already in the event is added once more.
            Collection<ItemStack> copied = Collections.unmodifiableCollection(inventoryItemAddEvent.getItems());
            inventoryItemAddEvent.addItems(copied);
        }
    }
}
