package net.zenvanor.vortexprisoncore.utils;

import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class SuperiorSkyblockHook {

    private static Object StackedBlocksManagerImpl;
    private static Object StackedBlocksContainer;
    private static Method StackedBlocksContainer_getStackedBlock;

    static {
        // Runs once at class load. On any failure the trace is printed and the fields stay null,
        // so isStackedBlock falls back to the public API.
        try {
            StackedBlocksManagerImpl = SuperiorSkyblockAPI.getStackedBlocks();
            // getDeclaredField only finds fields declared on the runtime class itself, not
            // inherited ones.
            Field stackedBlocksContainerField = StackedBlocksManagerImpl.getClass().getDeclaredField("stackedBlocksContainer");
            stackedBlocksContainerField.setAccessible(true);
            StackedBlocksContainer = stackedBlocksContainerField.get(StackedBlocksManagerImpl);

            StackedBlocksContainer_getStackedBlock = StackedBlocksContainer.getClass().getDeclaredMethod("getStackedBlock", Location.class);
            StackedBlocksContainer_getStackedBlock.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether a stacked block is registered at the location of the given block.
     * Falls back to the public API's stacked amount if the reflective lookup fails.
     *
     * @param block The block to check
     * @return True if a block has been stacked on this location
     */
    public static boolean isStackedBlock(Block block) {
        Location location = block.getLocation();
        try {
            // If the lookup failed, the null method or target throws here, and the catch reaches
            // the fallback.
            return StackedBlocksContainer_getStackedBlock.invoke(StackedBlocksContainer, location) != null;
        } catch (Exception e) {
            // An amount of 1 counts as not stacked.
            return SuperiorSkyblockAPI.getStackedBlocks().getStackedBlockAmount(block) > 1;
        }
    }

}
