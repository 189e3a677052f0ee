package net.zenvanor.vortexprisoncore.api.economy;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Manages Economy instances
 */
public interface EconomyManager {

    /**
     * Get all registered (available) economies
     */
    List<EconomyEntry> getEconomies();

    /**
     * Finds the configured entry for an identifier such as "tokens".
     */
    EconomyEntry getEconomyEntry(String identifier);

    /**
     * Per-player instances, unlike getEconomies(), which returns the configured types.
     */
    Set<Economy> getEconomies(UUID playerUUID);

    void validateEconomies(UUID playerUUID);

    /**
     * Gets an instance of an economy for this player
     * @param identifier Identifier of the economy
     * @param player Player to get economy of
     * @return Economy instance if valid economy type, null if not
     */
    default Economy getEconomy(String identifier, Player player) {
        // Uses the player's UUID; as documented, an unknown identifier gives null.
        return getEconomy(identifier, player.getUniqueId());
    }

    /**
     * Gets an instance of an economy for this player
     * @param identifier Identifier of the economy
     * @param playerUUID UUID for the player to check
     * @return Economy instance if valid economy type, null if not
     */
    @Nullable Economy getEconomy(String identifier, UUID playerUUID);

    /**
     * Gets an instance of an economy for this player
     * @param identifier Identifier of the economy
     * @param playerUUID UUID for the player to check
     * @param create If true, will create the economy instance if it can't be found
     * @return Economy instance if valid economy type, null if not
     */
    @Nullable Economy getEconomy(String identifier, UUID playerUUID, boolean create);

}
