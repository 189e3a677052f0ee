// Stand-in for SuperiorSkyblock's stacked blocks manager: the amount stacked per block location, kept in the
// `stackedBlocksContainer` field that VortexPrisonCore's SuperiorSkyblockHook reads by reflection.
package com.bgsoftware.superiorskyblock.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class StackedBlocksManager {

    private final StackedBlocksContainer stackedBlocksContainer = new StackedBlocksContainer();

    public int getStackedBlockAmount(Block block) {
        Integer amount = stackedBlocksContainer.getStackedBlock(block.getLocation());
        return amount == null ? 1 : amount;
    }

    /** Stacks {@code amount} blocks at the block's location; 1 or less unstacks it. */
    public void setStackedBlock(Block block, int amount) {
        if (amount > 1) {
            stackedBlocksContainer.stackedBlocks.put(block.getLocation(), amount);
        } else {
            stackedBlocksContainer.stackedBlocks.remove(block.getLocation());
        }
    }

    private static class StackedBlocksContainer {

        private final Map<Location, Integer> stackedBlocks = new ConcurrentHashMap<>();

        Integer getStackedBlock(Location location) {
            return stackedBlocks.get(location);
        }
    }
}
