/*
 * Defines the per-player record: identity, an online player handle, a single-character rank,
 * auto-block and auto-sell toggles, the auto-sell item set, and the player's economy instances.
 */
package net.zenvanor.vortexprisoncore.api.database;

import java.util.Set;
import java.util.UUID;

import net.zenvanor.vortexprisoncore.api.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface PlayerData {

    UUID getUniqueId();

    String getName();

    Player getPlayer();

    char getRank();

    void setRank(char rank);

    boolean isAutoBlockEnabled();

    void setAutoBlockEnabled(boolean autoBlockEnabled);

    boolean isAutoSellEnabled();

    void setAutoSellEnabled(boolean autoSellEnabled);

    void addAutoSellItem(ItemStack item);

    void removeAutoSellItem(ItemStack item);

    /**
     * Auto-sell items are kept as a Set, so whether two stacks count as duplicates depends on
     * ItemStack equality.
     */
    Set<ItemStack> getAutoSellItems();

    Set<Economy> getEconomies();

}
