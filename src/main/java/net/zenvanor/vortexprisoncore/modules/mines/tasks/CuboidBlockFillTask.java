/*
 * Walks every block of an axis-aligned box exactly once and supplies the material for each one,
 * for a caller that pulls positions with getNextBlock and materials with getNextMaterial.
 * Positions run from the top layer down: Z climbs fastest, then X falls, then Y falls. The
 * material comes either from one fixed name or from a weighted pool. The pool is a shuffled list
 * about a hundredth the size of the box, and it is rebuilt whenever it runs dry. Callbacks and
 * timing values are only stored here for the caller to read.
 */
package net.zenvanor.vortexprisoncore.modules.mines.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Consumer;

import lombok.Getter;

import net.zenvanor.vortexprisoncore.api.mines.Bounds;
import net.zenvanor.vortexprisoncore.modules.mines.BlockFillTask;
import net.zenvanor.vortexprisoncore.modules.mines.BlockVector3;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

public class CuboidBlockFillTask implements BlockFillTask {


    @Getter private final Bounds bounds;
    @Getter private int currentY, currentX, currentZ;
    @Getter private long startTime;
    @Getter private long startTickTime;
    @Getter private long totalBlocksProcessed;
    /**
     * Bounds are inclusive, so each side adds one. The product is taken in long after the cast,
     * which keeps large boxes from overflowing int; for example, x 0..9, y 0..4, z 0..9 gives
     * 10*5*10 = 500.
     */
    @Getter private final long totalBlocks;
    @Getter private String staticMaterial;
    /**
     * Weights per material name. They need not add up to 100, because generateMaterials divides by
     * their sum.
     */
    @Getter private Map<String, Double> dynamicMaterials;
    /**
     * Pending materials, which getNextMaterial takes from the head.
     */
    @Getter private LinkedList<String> dynamicMaterialsList;
    @Getter private Consumer<Block> processBlock;
    private Consumer<Void> onStart;
    private Consumer<Void> onFinish;
    @Getter private boolean withBreakEffect = false;


    public CuboidBlockFillTask(Bounds bounds) {
        this.bounds = bounds;
        this.totalBlocks = (long) (bounds.getMaxX() - bounds.getMinX() + 1) * (bounds.getMaxY() - bounds.getMinY() + 1) * (bounds.getMaxZ() - bounds.getMinZ() + 1);

        // The walk starts at the top corner with the largest X and smallest Z, which matches the
        // order in which getNextBlock steps.
        this.currentX = bounds.getMaxX();
        this.currentY = bounds.getMaxY();
        this.currentZ = bounds.getMinZ();
    }

    public CuboidBlockFillTask(Bounds bounds, String material) {
        this(bounds);
        this.staticMaterial = material;
    }

    public CuboidBlockFillTask(Bounds bounds, Map<String, Double> materials) {
        this(bounds);
        this.dynamicMaterials = materials;
        // The pool holds one entry per hundred blocks of the box, unless the box is small enough
        // for generateMaterials to use the full size.
        this.dynamicMaterialsList = generateMaterials((int) (totalBlocks / 100));
    }

    /**
     * Builds a shuffled list of names whose counts follow the weights. Example: weights stone 3
     * and coal 1 with size 10 give floor(7.5)=7 stone and floor(2.5)=2 coal. The one slot left
     * over goes to a random material, and then the list is shuffled.
     */
    private LinkedList<String> generateMaterials(int size) {
        List<String> blockList = new ArrayList<>();

        // A box of at most 500 blocks gets a pool as large as the box itself, so a small fill
        // draws from one full-sized pool instead of a pool of only a few entries.
        if (totalBlocks <= 500)
            size = (int) totalBlocks;

        int assignedBlocks = 0;
        Map<String, Integer> blockCounts = new HashMap<>();
        double totalChance = dynamicMaterials.values().stream().mapToDouble(Double::doubleValue).sum();

        for (var entry : dynamicMaterials.entrySet()) {
            String material = entry.getKey();
            int count = (int) Math.floor(entry.getValue() * size / totalChance);
            blockCounts.put(material, count);
            assignedBlocks += count;
        }

        // Flooring can leave up to one slot per material unfilled. These slots are handed out
        // uniformly at random, without regard to the weights.
        long remainingBlocks = size - assignedBlocks;
        List<String> materials = new ArrayList<>(dynamicMaterials.keySet());
        Random random = new Random();

        for (int i = 0; i < remainingBlocks; i++) {
            String material = materials.get(random.nextInt(materials.size()));
            blockCounts.put(material, blockCounts.get(material) + 1);
        }

        for (var entry : blockCounts.entrySet()) {
            String material = entry.getKey();
            int count = entry.getValue();
            for (int i = 0; i < count; i++) {
                blockList.add(material);
            }
        }

        Collections.shuffle(blockList, random);
        return new LinkedList<>(blockList);
    }

    @Override
    public BlockVector3 getNextBlock() {
        // Once the count reaches the total, the walk is done, and null tells the caller to stop.
        // Changing the count through setTotalBlocksProcessed moves this point but leaves the
        // position where it is.
        if (totalBlocksProcessed >= totalBlocks) {
            return null;
        }

        BlockVector3 currentBlock = new BlockVector3(currentX, currentY, currentZ);

        // The position advances only after the current one has been captured. Z wraps back to its
        // minimum and steps X down; X wraps back to its maximum and steps Y down.
        currentZ++;
        if (currentZ > bounds.getMaxZ()) {
            currentZ = bounds.getMinZ();
            currentX--;
            if (currentX < bounds.getMinX()) {
                currentX = bounds.getMaxX();
                currentY--;
            }
        }


        totalBlocksProcessed++;
        return currentBlock;
    }

    @Override
    public @NotNull String getNextMaterial() {
        // A fixed material, set by the two-argument constructor, takes precedence over any pool.
        if (staticMaterial != null) {
            return staticMaterial;
        }

        String material = dynamicMaterialsList.poll();

        // An exhausted pool is rebuilt with a fresh shuffle, so the weights hold within each pool
        // rather than across the whole fill.
        if (material == null) {
            dynamicMaterialsList = generateMaterials((int) (totalBlocks / 100));
            material = dynamicMaterialsList.poll();
        }

        return material;
    }

    @Override
    public @NotNull World getWorld() {
        // requireNonNull turns a world that isn't loaded into a NullPointerException here, at the
        // call, rather than later.
        return Objects.requireNonNull(Bukkit.getWorld(bounds.getWorld()));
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
        // The check is inclusive on every axis, just like the totalBlocks count.
        return (
                blockVector3.getX() >= bounds.getMinX() && blockVector3.getX() <= bounds.getMaxX() &&
                        blockVector3.getY() >= bounds.getMinY() && blockVector3.getY() <= bounds.getMaxY() &&
                        blockVector3.getZ() >= bounds.getMinZ() && blockVector3.getZ() <= bounds.getMaxZ()
        );
    }

    @Override
    public void onBlockProcess(Block currentBock) {
        if (processBlock != null) {
            processBlock.accept(currentBock);
        }
    }

    @Override
    public void setOnBlockProcess(Consumer<Block> onBlockProcess) {
        this.processBlock = onBlockProcess;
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
