// Stand-in for the Paper API (org.bukkit.inventory.InventoryHolder): only the members VortexPrisonCore calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
