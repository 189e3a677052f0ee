/*
 * Declares item selling for a player: per-player auto-sell data, a sellability check, a per-player
 * price, and selling one item or a set.
 */
package net.zenvanor.vortexprisoncore.api.autosell;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface AutoSellManager {
    PlayerAutoSellData getAutoSellData(Player player);
    boolean isSellable(ItemStack item);
    double getPriceForItem(Player player, ItemStack item);
    void sell(Player player, ItemStack item);
    void sellAll(Player player, Set<ItemStack> items);
}
