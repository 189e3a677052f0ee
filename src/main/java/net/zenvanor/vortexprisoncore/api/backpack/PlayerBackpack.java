/*
 * Declares a player's backpack as an inventory holder with a slot, its item, partial item
 * insertion, an any-fit check and saving.
 */
package net.zenvanor.vortexprisoncore.api.backpack;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public interface PlayerBackpack extends InventoryHolder {

    int getSlot();

    ItemStack getBackpackItem();

    int tryAddItem(ItemStack item, int amount);

    boolean canAddAny(ItemStack item);

    void saveInventory();
}
