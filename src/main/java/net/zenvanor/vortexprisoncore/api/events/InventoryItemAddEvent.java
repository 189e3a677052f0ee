package net.zenvanor.vortexprisoncore.api.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called when an item is added to a player's inventory in the scope of the plugin
 */
public class InventoryItemAddEvent extends Event {

    /**
     * Bukkit needs the static getHandlerList to return the same list as getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Location location;
    private final Player player;
    private final Inventory inventory;
    /**
     * The collection is stored as given, and setItems, addItem and addItems change it. It must
     * therefore be modifiable, and listeners' edits reach whoever created the event.
     */
    private final Collection<ItemStack> items;
    private final Mine mine;

    public InventoryItemAddEvent(Location location, Player player, Inventory inventory, Collection<ItemStack> items, @Nullable Mine mine) {
        this.location = location;
        this.player = player;
        this.inventory = inventory;
        this.items = items;
        this.mine = mine;
    }

    /**
     * Returns the inventory of the player
     * @return Inventory of the player
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Returns the items that were added/trying to be added to the player's inventory
     * @return Items that were added/trying to be added to the player's inventory
     */
    public Collection<ItemStack> getItems() {
        return items;
    }

    /**
     * Set the list of items to add to the player's inventory
     * @param items Trying to add to the player's inventory
     */
    public void setItems(Collection<ItemStack> items) {
        // a copy first, as the items may be the collection of getItems()
        List<ItemStack> newItems = new ArrayList<>(items);
        // Clearing comes after the copy. Clearing first would empty the source when it is this
        // same collection.
        this.items.clear();
        this.items.addAll(newItems);
    }

    public void addItem(ItemStack item) {
        items.add(item);
    }

    /**
     * Add items to the list of items to add to the player's inventory
     * @param items Items to add
     */
    public void addItems(Collection<ItemStack> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the player that was involved in the event
     * @return Player that was involved in the event
     */
    public Player getPlayer() {
        return player;
    }

    @Nullable
    public Mine getMine() {
        return mine;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

}
