// Stand-in for UltimateStacker's block stack manager: the amount stacked per block location.
package com.songoda.ultimatestacker.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public class BlockStackManager {

    private final Map<Location, Integer> stacks = new ConcurrentHashMap<>();

    public boolean isBlock(Location location) {
        return stacks.containsKey(location);
    }

    /** Stacks {@code amount} blocks at the location. */
    public void createBlock(Location location, int amount) {
        stacks.put(location, amount);
    }
}
