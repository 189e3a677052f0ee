/*
 * Holds one economy's settings, read once from its configuration section into final fields. It
 * resolves a player's Economy for this identifier through the economy manager, either by UUID or
 * by player name.
 */
package net.zenvanor.vortexprisoncore.modules.economy;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyEntry;
import net.zenvanor.vortexprisoncore.database.DataHelper;

/**
 * Lombok generates a getter for every field; EconomyImpl and EconomyCommand read the settings
 * through these getters.
 */
@Getter
public class EconomyEntryImpl implements EconomyEntry {

    private final String identifier;
    private final boolean allowPay;
    private final String command;
    private final List<String> aliases;
    private final String balanceMessage;
    private final String sentMessage;
    private final String receivedMessage;
    private final String name;
    private final String prefix;
    private final String suffix;
    private final BigDecimal defaultValue;

    /**
     * A null section is rejected with IllegalArgumentException before any field is set, so every
     * constructed entry has its settings read from a real section.
     */
    public EconomyEntryImpl(String identifier, ConfigurationSection section) {
        if (section == null) {
            throw new IllegalArgumentException("Economy section is null");
        }
        this.identifier = identifier;
        this.allowPay = section.getBoolean("Allow Pay");
        this.command = section.getString("Command");
        this.aliases = section.getStringList("Aliases");
        this.balanceMessage = section.getString("Messages.Balance");
        this.sentMessage = section.getString("Messages.Sent");
        this.receivedMessage = section.getString("Messages.Received");
        this.name = section.getString("Name");
        this.prefix = section.getString("Prefix");
        this.suffix = section.getString("Suffix");
        // Default is read as a whole number and falls back to 0, so a config value of 500 gives a
        // default balance of 500 with no fractional part.
        this.defaultValue = BigDecimal.valueOf(section.getLong("Default", 0L));
    }

    @Override
    public Economy getEconomy(UUID playerUUID) {
        return VortexPrisonCoreApi.getEconomyManager().getEconomy(identifier, playerUUID);
    }

    @Override
    public Economy getEconomy(String playerName) {
        // The name is first turned into a UUID through DataHelper, then looked up the same way as
        // the UUID overload.
        return VortexPrisonCoreApi.getEconomyManager().getEconomy(identifier, DataHelper.getPlayerUUID(playerName));
    }
}
