package net.zenvanor.vortexprisoncore.api.economy;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Represents an economy entry in the configuration file, from which the actual {@link Economy} instances are built
 */
public interface EconomyEntry {

    /**
     * Gets the unique identifier for this Economy type
     * @return Identifier of this Economy (example: tokens)
     */
    String getIdentifier();

    /**
     * Get the display name of this Economy
     * @return Name of this Economy (example: Tokens)
     */
    String getName();

    String getCommand();

    List<String> getAliases();

    String getPrefix();

    String getSuffix();

    BigDecimal getDefaultValue();

    boolean isAllowPay();

    String getBalanceMessage();

    String getSentMessage();

    String getReceivedMessage();

    /**
     * Looks the economy up by the player's UUID, so the player must not be null.
     */
    default Economy getEconomy(Player player) {
        return getEconomy(player.getUniqueId());
    }

    Economy getEconomy(UUID uuid);

    /**
     * Lookup by player name, alongside the UUID lookup above.
     */
    Economy getEconomy(String name);

}
