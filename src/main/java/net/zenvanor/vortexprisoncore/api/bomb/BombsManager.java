/*
 * Declares bomb creation and lookup by id, a namespaced key, and recognising bomb items or
 * resolving them to bombs.
 */
package net.zenvanor.vortexprisoncore.api.bomb;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public interface BombsManager {
    NamespacedKey getBombNamespacedKey();

    Bomb createBomb(String id);
    Bomb getBomb(String id);

    boolean isBomb(ItemStack item);
    Bomb of(ItemStack item);
}
