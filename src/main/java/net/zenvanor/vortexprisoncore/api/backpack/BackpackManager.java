/*
 * Declares lookup of registered backpack types, all at once or by id, the backpacks a player
 * holds, and reloading.
 */
package net.zenvanor.vortexprisoncore.api.backpack;

import java.util.Set;

import org.bukkit.entity.Player;

public interface BackpackManager {

    Set<RegisteredBackpack> getRegisteredBackpacks();

    RegisteredBackpack getRegisteredBackpack(String id);

    Set<PlayerBackpack> getBackpacks(Player player);

    void reload();
}
