/*
 * Holds one player's auto-sell toggle and the set of items that player auto-sells. Each entry is a
 * one-item template, and lookups compare equal after forcing the amount to 1. Every change is
 * copied into the player's PlayerData, so stored data follows edits made here.
 */
package net.zenvanor.vortexprisoncore.modules.autosell;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.autosell.PlayerAutoSellData;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerAutoSellDataImpl implements PlayerAutoSellData {
    private final UUID uuid;
    private boolean autoSellEnabled;
    private final Set<ItemStack> autosell;

    /**
     * Removes null, air and non-positive-amount entries from the passed set in place, then keeps
     * that same set.
     */
    public PlayerAutoSellDataImpl(UUID uuid, boolean autoSellEnabled, Set<ItemStack> autosell) {
        this.uuid = uuid;
        this.autoSellEnabled = autoSellEnabled;
        autosell.removeIf(item -> item == null || item.getType().isAir() || item.getAmount() <= 0);
        this.autosell = autosell;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        // Bukkit returns null when the player is offline.
        return Bukkit.getPlayer(uuid);
    }

    @Override
    public boolean isAutoSellEnabled() {
        return autoSellEnabled;
    }

    @Override
    public void setAutoSellEnabled(boolean autoSellEnabled) {
        // Writes through to PlayerData so the new toggle is stored.
        this.autoSellEnabled = autoSellEnabled;
        PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(uuid);
        playerData.setAutoSellEnabled(autoSellEnabled);
    }

    @Override
    public Set<ItemStack> getAutosell() {
        // A read-only view. Callers change the list only through the add and remove methods.
        return Collections.unmodifiableSet(autosell);
    }

    @Override
    public void addAutoSellItem(ItemStack item) {
        //Store a single-item copy so the stack size does not affect matching
        synchronized (autosell) {
            ItemStack clone = item.clone();
            clone.setAmount(1);
            autosell.add(clone);
            // The same clone goes into the player's stored set as well.
            PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(uuid);
            playerData.getAutoSellItems().add(clone);
        }
    }

    @Override
    public void removeAutoSellItem(ItemStack item) {
        synchronized (autosell) {
            // Matching uses ItemStack equality, which includes the amount. Callers must pass a
            // one-item copy, as AutoSellGUI does.
            autosell.remove(item);
            PlayerData playerData = VortexPrisonCoreApi.getPlayerDataManager().getPlayerData(uuid);
            playerData.getAutoSellItems().remove(item);
        }
    }

    @Override
    public boolean canSell(ItemStack item) {
        // Example: a stack of 64 cobblestone becomes one cobblestone and is then looked up. An
        // enchanted or renamed copy does not match a plain entry, because equality includes meta.
        ItemStack clone = item.clone();
        clone.setAmount(1);
        return autosell.contains(clone);
    }
}
