/*
 * Declares per-player auto-block toggling, stacking of a player's or any inventory's contents, and
 * reloading.
 */
package net.zenvanor.vortexprisoncore.api.autoblock;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public interface AutoBlockManager {
    void setAutoBlockEnabled(Player player, boolean enabled);
    boolean isAutoBlockEnabled(Player player);

    void stack(Player player);
    void stack(Inventory inventory);

    void reload();
}
