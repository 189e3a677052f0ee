// Stand-in for the Paper API (org.bukkit.entity.HumanEntity): a named human with an inventory and an open view.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import standin.StandInServer;

public class HumanEntity extends Entity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory open;

    public HumanEntity(String name, UUID uuid, Location location) {
        super(uuid, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean hasPermission(String permission) {
        return StandInServer.get().hasPermission(this, permission);
    }

    /** Opens the inventory over the player's own, closing (with its event) the one open before. */
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, though Paper fires one that listeners may cancel.
        closeInventory();
        open = inventory;
        return getOpenInventory();
    }

    public void closeInventory() {
        if (open == null) return;
        new InventoryCloseEvent(getOpenInventory()).callEvent();
        open = null;
    }

    /** The open view; with nothing open its top is the player's own inventory. */
    public InventoryView getOpenInventory() {
        return new InventoryView(this, open == null ? inventory : open);
    }
}
