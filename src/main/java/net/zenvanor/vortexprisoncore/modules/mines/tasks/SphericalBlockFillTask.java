/*
 * Walks the blocks of a solid ball around a center and supplies one fixed material for each block.
 * Positions are visited shell by shell. Layer n is the surface of the cube of half-width n around
 * the center, and findNextBlock steps through that surface before growing the cube. getNextBlock
 * drops positions outside the radius and counts only the ones it keeps, stopping at the total
 * counted up front in the constructor. Callbacks and timing values are only stored for the caller.
 */
package net.zenvanor.vortexprisoncore.modules.mines.tasks;

import java.util.function.Consumer;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.modules.mines.BlockFillTask;
import net.zenvanor.vortexprisoncore.modules.mines.BlockVector3;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SphericalBlockFillTask implements BlockFillTask {
    @Getter private int currentX, currentY, currentZ;
    /**
     * The half-width of the cube shell being walked. Layer 0 is the center block alone.
     */
    @Getter private int radius, layer;
    @Getter private long startTime;
    @Getter private long startTickTime;
    @Getter private long totalBlocksProcessed;
    @Getter private final long totalBlocks;
    @Getter private Location center;
    @Getter private String material;
    @Getter private Consumer<Block> onBlockProcess;
    private Consumer<Void> onStart;
    private Consumer<Void> onFinish;
    private @Getter boolean withBreakEffect = false;

    public SphericalBlockFillTask(Location center, int radius, String material) {
        this.center = center;
        this.radius = radius;
        this.material = material;

        this.layer = 0;

        this.currentX = center.getBlockX();
        this.currentY = center.getBlockY();
        this.currentZ = center.getBlockZ();

        // The blocks within the radius, one by one (the volume of the sphere misses some or counts too many)
        long blocks = 0;
        // This uses the same integer test as isInsideBounds. For radius 1 it counts the center and
        // its six face neighbours, giving 7.
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++)
                    if (x * x + y * y + z * z <= radius * radius) blocks++;
        this.totalBlocks = blocks;
    }

    @Nullable
    @Override
    public BlockVector3 getNextBlock() {
        // findNextBlock can also force the count to the total once the layers pass the radius.
        if (totalBlocksProcessed >= totalBlocks) {
            return null;
        }

        BlockVector3 currentBlock = new BlockVector3(currentX, currentY, currentZ);

        // The cursor moves before the in-sphere test, so a skipped position still advances the
        // walk.
        findNextBlock();

        if (isInsideBounds(currentBlock)) {
            totalBlocksProcessed++;
            return currentBlock;
        } else {
            // Skip blocks outside the sphere
            return getNextBlock();
        }
    }

    /**
     * Advances the cursor to the next position of the current shell, with X fastest, then Z, then
     * Y. When the shell is finished, it moves to the lowest corner of the next layer.
     */
    private void findNextBlock() {
        // Inside the layer's cube only its shell is new: a row through the inner layers jumps from one side to the other
        boolean innerRow = Math.abs(currentY - center.getBlockY()) < layer && Math.abs(currentZ - center.getBlockZ()) < layer;
        // Example at layer 2: a row with |dy|<2 and |dz|<2 steps from x = cx-2 straight to cx+2.
        // This skips the three inner blocks that layers 0 and 1 have already produced.
        currentX += innerRow && currentX == center.getBlockX() - layer ? 2 * layer : 1;
        if (currentX > center.getBlockX() + layer) {
            currentX = center.getBlockX() - layer;
            currentZ++;
            if (currentZ > center.getBlockZ() + layer) {
                currentZ = center.getBlockZ() - layer;
                currentY++;
                if (currentY > center.getBlockY() + layer) {
                    // Move to the next layer
                    layer++;
                    // Each new layer starts at the low corner of its cube, (c-n, c-n, c-n).
                    currentX = center.getBlockX() - layer;
                    currentY = center.getBlockY() - layer;
                    currentZ = center.getBlockZ() - layer;
                }
            }
        }

        // Finish once the layer has passed the radius
        if (layer > radius) {
            // Forcing the count to the total makes the next getNextBlock call return null.
            totalBlocksProcessed = totalBlocks;
        }
    }

    @Override
    public @NotNull String getNextMaterial() {
        return material;
    }

    @Override
    public @NotNull World getWorld() {
        return center.getWorld();
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setStartTickTime(long startTickTime) {
        this.startTickTime = startTickTime;
    }

    @Override
    public void setTotalBlocksProcessed(long totalBlocksProcessed) {
        this.totalBlocksProcessed = totalBlocksProcessed;
    }

    @Override
    public boolean isInsideBounds(BlockVector3 blockVector3) {
        int x = blockVector3.getX();
        int y = blockVector3.getY();
        int z = blockVector3.getZ();
        // Distances are measured from the center's block coordinates, the same integer grid the
        // constructor counted. A position passes here exactly when it was counted there.
        double distanceSquared = Math.pow(x - center.getBlockX(), 2) + Math.pow(y - center.getBlockY(), 2) + Math.pow(z - center.getBlockZ(), 2);
        return distanceSquared <= Math.pow(radius, 2);
    }

    @Override
    public void onBlockProcess(Block currentBock) {
        // When no callback is set, this step is simply skipped.
        if (onBlockProcess != null)
            onBlockProcess.accept(currentBock);
    }

    @Override
    public void setOnBlockProcess(Consumer<Block> onBlockProcess) {
        this.onBlockProcess = onBlockProcess;
    }

    @Override
    public void setOnStart(Consumer<Void> onStart) {
        this.onStart = onStart;
    }

    @Override
    public Consumer<Void> getOnStart() {
        return onStart;
    }

    @Override
    public void setOnFinish(Consumer<Void> onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public Consumer<Void> getOnFinish() {
        return onFinish;
    }

    @Override
    public boolean withBreakEffect() {
        return withBreakEffect;
    }

    @Override
    public void setWithBreakEffect(boolean withBreakEffect) {
        this.withBreakEffect = withBreakEffect;
    }
}
