package net.zenvanor.vortexprisoncore.api.rank;

import java.util.List;
import java.util.UUID;

/**
 * Interface to handle rank logic for players
 */
public interface RankManager {
    /**
     * Get player's rank
     * @param player Player to get the rank for
     * @return Rank of the player. Rank is char character
     */
    char getPlayerRank(UUID player);

    /**
     * Rank up the player
     * @param player Player to rank up
     */
    void rankUpPlayer(UUID player);

    /**
     * Check if player is at the max rank
     * @param player Player to check
     * @return Whether the player is at the max rank
     */
    boolean isMaxRank(UUID player);

    /**
     * Set player's rank
     * @param player Player to set the rank to
     * @param rank Rank to set
     */
    void setPlayerRank(UUID player, char rank);

    /**
     * Get money price to unlock level
     * @param rank Level to get the price from
     * @return Price in money
     */
    long getMoneyPrice(char rank);

    /**
     * Get Token price to unlock level
     * @param rank Level to get the price from
     * @return Price in Token
     */
    long getTokenPrice(char rank);

    /**
     * Get RankEntry for specified rank
     * @param rank Level to get the entry from
     * @return RankEntry object
     */
    RankEntry getRank(char rank);

    /**
     * Gets all loaded ranks in RankManager
     * @return All loaded ranks
     */
    List<RankEntry> getRanks();
}
