// Stand-in for UltimateStacker's stacked item manager: the real amount of each stacked item entity on the ground.
package com.songoda.ultimatestacker.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StackedItemManager {

    private final Map<Item, Integer> amounts = new ConcurrentHashMap<>();

    public int getActualItemAmount(Item item) {
        return amounts.getOrDefault(item, item.getItemStack().getAmount());
    }

    public void updateStack(Item item, int newAmount) {
        amounts.put(item, newAmount);
    }

    /** Drops one item entity standing for {@code amount} items. */
    public Item createStack(ItemStack item, Location location, int amount) {
        ItemStack shown = item.clone();
        shown.setAmount(Math.min(amount, shown.getMaxStackSize()));
        Item drop = location.getWorld().dropItem(location, shown);
        amounts.put(drop, amount);
        return drop;
    }

    /** Creates the stack on the main thread. */
    public void createStackSync(ItemStack item, Location location, int amount) {
        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("UltimateStacker"), () -> createStack(item, location, amount));
    }
}
