/*
 * Declares a backpack type with an id, a size and its item, optionally with an amount.
 */
package net.zenvanor.vortexprisoncore.api.backpack;

import org.bukkit.inventory.ItemStack;

public interface RegisteredBackpack {
    String getId();
    int getSize();
    ItemStack getItem();
    ItemStack getItem(int amount);

}
