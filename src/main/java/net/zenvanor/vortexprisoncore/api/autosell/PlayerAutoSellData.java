/*
 * Declares one player's auto-sell state, keyed by UUID: an on/off switch, a set of chosen items
 * with add and remove, and a per-item sell check.
 */
package net.zenvanor.vortexprisoncore.api.autosell;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface PlayerAutoSellData {
    UUID getUuid();
    Player getPlayer();

    boolean isAutoSellEnabled();
    void setAutoSellEnabled(boolean enabled);

    Set<ItemStack> getAutosell();

    void addAutoSellItem(ItemStack item);
    void removeAutoSellItem(ItemStack item);

    boolean canSell(ItemStack item);
}
