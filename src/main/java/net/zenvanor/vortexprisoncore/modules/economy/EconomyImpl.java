/*
 * Holds one player's balance in one economy and persists each accepted change at once. The balance
 * is always kept at two decimal places with HALF_UP rounding. Set, add and remove reject negative
 * arguments with a logged warning and leave the balance unchanged. The one-argument addBalance
 * always applies economy boosters, and the two-argument form applies them only on request. The
 * temporary flag is only stored and returned here.
 */
package net.zenvanor.vortexprisoncore.modules.economy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.booster.BoosterManager;
import net.zenvanor.vortexprisoncore.api.economy.Economy;
import net.zenvanor.vortexprisoncore.api.economy.EconomyEntry;
import net.zenvanor.vortexprisoncore.database.DataHelper;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EconomyImpl implements Economy {

    private EconomyEntry economyEntry;
    private UUID playerUUID;
    private String playerName;
    private BigDecimal balance;
    /**
     * Set through setTemporary and read through isTemporary; no method of this class branches on
     * it.
     */
    private boolean temporary;

    public EconomyImpl(EconomyEntry economyEntry, UUID playerUUID, String playerName, BigDecimal balance) {
        this.economyEntry = economyEntry;
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        // Rounded to scale 2, so 10.005 becomes 10.01 and 10.004 becomes 10.00; the constructor
        // does not save.
        this.balance = balance.setScale(2, RoundingMode.HALF_UP);
    }
    @Override
    @NotNull
    public String getIdentifier() {
        return economyEntry.getIdentifier();
    }

    @Override
    @NotNull
    public String getName() {
        return economyEntry.getName();
    }

    @Override
    public BigDecimal getDefaultBalance() {
        return economyEntry.getDefaultValue();
    }

    @Override
    @Nullable
    public Player getPlayer() {
        // Returns null while the player is offline.
        return Bukkit.getPlayer(playerUUID);
    }

    @Override
    @NotNull
    public UUID getPlayerUUID() {
        return playerUUID;
    }

    @Override
    @NotNull
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public BigDecimal getBalance() {
        return balance;
    }

    @Override
    public boolean hasBalance(BigDecimal amount) {
        // Compares by value, not scale, so a balance of 5.00 has an amount of 5.
        return this.balance.compareTo(amount) >= 0;
    }

    /**
     * Zero is accepted and negatives are ignored. The mutators are synchronized on this instance,
     * so their read-modify-write steps and saves do not interleave.
     */
    @Override
    public synchronized void setBalance(BigDecimal balance) {
        if (balance.compareTo(BigDecimal.ZERO) < 0) {
            VortexPrisonCore.getInstance().getLogger().warning("Attempted to set negative balance to " + playerName + " (" + playerUUID + ")");
            return;
        }
        this.balance = balance.setScale(2, RoundingMode.HALF_UP);
        save();
    }

    @Override
    public synchronized void addBalance(BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            VortexPrisonCore.getInstance().getLogger().warning("Attempted to add negative balance to " + playerName + " (" + playerUUID + ")");
            return;
        }
        BoosterManager boosterManager = VortexPrisonCoreApi.getBoosterManager();
        // The booster manager receives the online Player, which may be null. Whatever amount it
        // returns is the amount added, so if boosters turn 100 into 150, the balance grows by 150.
        amount = boosterManager.applyEconomyBoosters(getPlayer(), amount);
        this.balance = balance.add(amount).setScale(2, RoundingMode.HALF_UP);
        save();
    }

    /**
     * Works like the one-argument form, but with applyBoosters false the exact amount is added;
     * transfers and admin gives rely on this.
     */
    @Override
    public synchronized void addBalance(BigDecimal amount, boolean applyBoosters) {
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            VortexPrisonCore.getInstance().getLogger().warning("Attempted to add negative balance to " + playerName + " (" + playerUUID + ")");
            return;
        }
        if (applyBoosters) {
            BoosterManager boosterManager = VortexPrisonCoreApi.getBoosterManager();
            amount = boosterManager.applyEconomyBoosters(getPlayer(), amount);
        }
        this.balance = balance.add(amount).setScale(2, RoundingMode.HALF_UP);
        save();
    }

    @Override
    public synchronized void removeBalance(BigDecimal amount) {
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            VortexPrisonCore.getInstance().getLogger().warning("Attempted to remove negative balance from " + playerName + " (" + playerUUID + ")");
            return;
        }
        // No floor is enforced here, and callers in EconomyCommand check hasBalance first. As an
        // example, 10.00 minus 3.456 gives 6.544, which is stored as 6.54.
        this.balance = balance.subtract(amount).setScale(2, RoundingMode.HALF_UP);
        save();
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    private void save() {
        // Writes the already rounded balance under this player's UUID and the economy identifier.
        DataHelper.updatePlayerEconomy(playerUUID, economyEntry.getIdentifier(), balance);
    }
}
