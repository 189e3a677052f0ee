/*
 * Looks up player records by name or UUID and reports whether a UUID's record is loaded.
 */
package net.zenvanor.vortexprisoncore.api.database;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface PlayerDataManager {

    PlayerData getPlayerData(String name);

    PlayerData getPlayerData(UUID uuid);

    boolean isPlayerDataLoaded(UUID uuid);

    /**
     * The Player overload only resolves through the UUID lookup.
     */
    default PlayerData getPlayerData(Player player) {
        return getPlayerData(player.getUniqueId());
    }

}
