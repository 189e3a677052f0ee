package net.zenvanor.vortexprisoncore.modules.autosell;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Custom holder so the AutoSell inventory can be recognised in inventory events
 */
public class AutoSellHolder implements InventoryHolder {

    private final Inventory inventory;

    public AutoSellHolder() {
        // 6 * 9 = 54 slots, which matches the raw slot limit of 53 checked in AutoSellGUI.
        inventory = Bukkit.createInventory(this, 6 * 9, "§6§lAutoSell");
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
