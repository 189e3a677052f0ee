// Stand-in for the Paper API (org.bukkit.inventory.Inventory): slots of item stacks with Bukkit's stacking and
// leftover rules (the stacks given to addItem/removeItem are changed and returned as leftovers, as on Paper).
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

/**
 * A concrete class over a plain array, where Paper's Inventory is an interface. The holder, size
 * and title come straight from the constructor, where Paper sets them through
 * Bukkit.createInventory.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public Component title() {
        return title;
    }

    /** The slots addItem and the searches use (a player's storage slots). */
    protected int storageSize() {
        return items.length;
    }

    public synchronized ItemStack getItem(int slot) {
        ItemStack item = items[slot];
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public synchronized void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    public synchronized ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public synchronized void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            while (true) {
                int partial = firstPartial(item);
                if (partial == -1) {
                    int free = firstEmpty();
                    if (free == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    // The 64 stands in for the inventory's maximum stack size. Paper lets a plugin
                    // change that size, and this stub fixes it.
                    int max = Math.min(64, item.getMaxStackSize());
                    if (item.getAmount() > max) {
                        ItemStack stack = item.clone();
                        stack.setAmount(max);
                        setItem(free, stack);
                        item.setAmount(item.getAmount() - max);
                    } else {
                        setItem(free, item);
                        break;
                    }
                } else {
                    ItemStack stack = getItem(partial);
                    int amount = item.getAmount() + stack.getAmount();
                    int max = stack.getMaxStackSize();
                    if (amount <= max) {
                        stack.setAmount(amount);
                        break;
                    }
                    stack.setAmount(max);
                    item.setAmount(amount - max);
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getAmount() < stack.getMaxStackSize() && stack.isSimilar(item)) return i;
        }
        return -1;
    }

    public synchronized HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        return remove(storageSize(), remove);
    }

    /** As removeItem, searching every slot (armor and off hand too). */
    public synchronized HashMap<Integer, ItemStack> removeItemAnySlot(ItemStack... remove) {
        return remove(items.length, remove);
    }

    private HashMap<Integer, ItemStack> remove(int slots, ItemStack... remove) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < remove.length; i++) {
            ItemStack item = remove[i];
            int toDelete = item.getAmount();
            while (toDelete > 0) {
                int first = first(item, false, slots);
                if (first == -1) {
                    item.setAmount(toDelete);
                    leftover.put(i, item);
                    break;
                }
                ItemStack stack = getItem(first);
                if (stack.getAmount() <= toDelete) {
                    toDelete -= stack.getAmount();
                    items[first] = null;
                } else {
                    stack.setAmount(stack.getAmount() - toDelete);
                    toDelete = 0;
                }
            }
        }
        return leftover;
    }

    public synchronized HashMap<Integer, ItemStack> all(Material type) {
        HashMap<Integer, ItemStack> all = new HashMap<>();
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.getType() == type) all.put(i, stack);
        }
        return all;
    }

    public synchronized int first(ItemStack item) {
        return first(item, true, storageSize());
    }

    private int first(ItemStack item, boolean withAmount, int slots) {
        for (int i = 0; i < slots; i++) {
            ItemStack stack = getItem(i);
            if (stack != null && (withAmount ? stack.equals(item) : stack.isSimilar(item))) return i;
        }
        return -1;
    }

    public synchronized int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) return i;
        }
        return -1;
    }

    /** Removes every stack equal to the item, amount included. */
    public synchronized void remove(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            if (item.equals(getItem(i))) items[i] = null;
        }
    }
}
