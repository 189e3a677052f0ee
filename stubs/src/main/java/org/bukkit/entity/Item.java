// Stand-in for the Paper API (org.bukkit.entity.Item): a dropped item stack lying in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack item;
    private boolean canPlayerPickup = true;

    public Item(Location location, ItemStack item) {
        super(UUID.randomUUID(), location);
        this.item = item;
    }

    public ItemStack getItemStack() {
        return item;
    }

    public void setItemStack(ItemStack item) {
        this.item = item.clone();
    }

    public boolean canPlayerPickup() {
        return canPlayerPickup;
    }

    public void setCanPlayerPickup(boolean canPlayerPickup) {
        this.canPlayerPickup = canPlayerPickup;
    }
}
