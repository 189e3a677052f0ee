package net.zenvanor.vortexprisoncore.modules.mines;

import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go through each block in the mine and set it to the given block.
 */
public interface BlockFillTask {

    /**
     * Returns null when no positions remain, which ends the current pass in BlockEditorManager.
     */
    @Nullable
    BlockVector3 getNextBlock();

    /**
     * Called once per position, right after getNextBlock. The name is resolved with
     * Material.getMaterial.
     */
    @NotNull
    String getNextMaterial();

    /**
     * Get the world of the mine
     * @return world instance
     */
    @NotNull
    World getWorld();

    /**
     * Get time of execution in milliseconds
     * @return time of execution in milliseconds
     */
    long getStartTime();

    void setStartTime(long startTime);

    /**
     * Get tick time of execution
     * @return tick time of execution
     */
    long getStartTickTime();

    void setStartTickTime(long startTickTime);

    /**
     * Get amount of blocks already processed
     * @return amount of blocks already processed
     */
    long getTotalBlocksProcessed();

    /**
     * Written after every pass. BlockEditorManager resumes from this count and finishes once it
     * reaches getTotalBlocks.
     */
    void setTotalBlocksProcessed(long totalBlocksProcessed);

    /**
     * Get total amount of blocks to process
     * @return total amount of blocks to process
     */
    long getTotalBlocks();

    /**
     * Check if a block is inside the mine bounds
     * @param position the position of the block
     * @return true if inside the mine bounds
     */
    boolean isInsideBounds(BlockVector3 position);

    /**
     * On block process
     * @param block the block to process
     */
    void onBlockProcess(Block block);

    void setOnBlockProcess(Consumer<Block> onBlockProcess);

    /**
     * Start and finish callbacks are always invoked with null.
     */
    void setOnStart(Consumer<Void> onStart);

    Consumer<Void> getOnStart();

    void setOnFinish(Consumer<Void> onFinish);

    Consumer<Void> getOnFinish();

    /**
     * Check if a block break effect should be shown(Block breaking particles and sounds)
     * @return true if block break effect should be shown
     */
    boolean withBreakEffect();

    void setWithBreakEffect(boolean withBreakEffect);

}
