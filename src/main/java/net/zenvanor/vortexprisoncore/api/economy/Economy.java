package net.zenvanor.vortexprisoncore.api.economy;

import java.math.BigDecimal;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an economy
 */
public interface Economy {

    /**
     * Gets the identifier for this Economy type
     * @return Identifier of this economy type (example: tokens)
     */
    @NotNull String getIdentifier();

    @NotNull String getName();

    /**
     * Get the default balance for this economy
     * @return Default balance
     */
    BigDecimal getDefaultBalance();

    /**
     * Gets the player for this Economy instance
     * @return Player if online, null if not
     */
    @Nullable Player getPlayer();

    /**
     * Gets the UUID of the player of this Economy instance
     * @return UUID of the player
     */
    @NotNull UUID getPlayerUUID();

    /**
     * Gets the name of the player
     * @return Name of the player
     */
    @NotNull String getPlayerName();

    /**
     * Gets the economy balance for this player
     * @return balance
     */
    BigDecimal getBalance();

    /**
     * Amounts are BigDecimal throughout; compare them with compareTo, since equals also compares
     * scale and would treat 1.0 and 1.00 as different.
     */
    boolean hasBalance(BigDecimal amount);

    /**
     * Sets the player's balance
     * @param amount Amount to set
     */
    void setBalance(BigDecimal amount);

    /**
     * Add to the player's balance
     * @param amount Amount to add
     */
    void addBalance(BigDecimal amount);

    /**
     * Add to the player's balance
     * @param amount Amount to add
     * @param applyBoosters Set to true to apply the player's economy boosters to the amount
     */
    void addBalance(BigDecimal amount, boolean applyBoosters);

    /**
     * Takes no booster flag, unlike the two-argument addBalance.
     */
    void removeBalance(BigDecimal amount);

    boolean isTemporary();

    void setTemporary(boolean temporary);
}
