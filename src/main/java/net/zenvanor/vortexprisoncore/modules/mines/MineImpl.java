/*
 * Holds a mine's runtime state: its cuboid bounds, weighted block mix, the players inside, the
 * broken-block count and the refill rule. The constructor parses the corner strings and the refill
 * value from MineData. refill queues a MineBlockFillTask on the BlockEditorManager; its start
 * callback lifts players above the mine and resets the stats. The refillQueued flag makes
 * shouldRefill return false while a fill is queued or starting, so the mine is not queued twice.
 * generateMineFill turns the weights into a shuffled list of material names of the requested size.
 */
package net.zenvanor.vortexprisoncore.modules.mines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zenvanor.vinject.di.DependencyRepository;
import net.zenvanor.vortexprisoncore.api.mines.Bounds;
import net.zenvanor.vortexprisoncore.api.mines.Mine;
import net.zenvanor.vortexprisoncore.api.mines.MineData;
import net.zenvanor.vortexprisoncore.api.mines.RefillType;
import net.zenvanor.vortexprisoncore.modules.mines.tasks.MineBlockFillTask;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MineImpl implements Mine {

    private final String id;
    private final String name;
    private volatile long brokenBlocks = 0;
    private final long totalBlocks;
    private final Bounds bounds;
    private final List<Player> players;
    private final Map<String, Double> blocks;
    private double totalChance;
    private RefillType refillType;
    /**
     * For PERCENTAGE, the percentage of broken blocks that triggers a refill; otherwise the refill
     * interval in seconds.
     */
    private long refillTime;
    /**
     * Milliseconds of the last stats reset; it is -1 only until the constructor sets it.
     */
    private volatile long lastRefill = -1;

    private volatile boolean refillQueued = false;

    public MineImpl(MineData mineData) {
        this.id = mineData.getId();
        this.name = mineData.getName();
        // Corners are comma-separated x, y and z integers, passed to BoundsImpl as min and max
        // pairs per axis. Fewer than three parts, or a non-integer, throws here.
        String[] minCoords = mineData.getLowerCorner().split(",");
        String[] maxCoords = mineData.getUpperCorner().split(",");
        this.bounds = new BoundsImpl(
                mineData.getWorld(),
                Integer.parseInt(minCoords[0]),
                Integer.parseInt(maxCoords[0]),
                Integer.parseInt(minCoords[1]),
                Integer.parseInt(maxCoords[1]),
                Integer.parseInt(minCoords[2]),
                Integer.parseInt(maxCoords[2]));
        this.players = new CopyOnWriteArrayList<>();
        this.blocks = mineData.getBlocks();
        for (double chance : blocks.values())
            totalChance += chance;
        // Each axis is inclusive, hence the +1; corners 0,0,0 and 9,4,9 give 10 * 5 * 10 = 500
        // blocks. The cast on the first factor makes the whole product a long.
        this.totalBlocks = ((long) (this.bounds.getMaxX() - this.bounds.getMinX() + 1)
                * (this.bounds.getMaxY() - this.bounds.getMinY() + 1)
                * (this.bounds.getMaxZ() - this.bounds.getMinZ() + 1));
        this.refillType = mineData.getRefillType();

        // For PERCENTAGE the value must be a plain whole number.
        if(refillType.equals(RefillType.PERCENTAGE)) this.refillTime = Long.parseLong(mineData.getRefillValue());
        else {
            //Time, no formatting, only add the time and convert to seconds
            String[] refillValues = mineData.getRefillValue().split(" ");
            long seconds = 0;
            // Each space-separated part adds its unit, so "1h 30m" gives 3600 + 1800 = 5400
            // seconds. A part with no d, h, m or s suffix is ignored.
            for (String value : refillValues) {
                if (value.endsWith("d")) {
                    seconds += Long.parseLong(value.replace("d", "")) * 24 * 60 * 60;
                } else if (value.endsWith("h")) {
                    seconds += Long.parseLong(value.replace("h", "")) * 60 * 60;
                } else if (value.endsWith("m")) {
                    seconds += Long.parseLong(value.replace("m", "")) * 60;
                } else if (value.endsWith("s")) {
                    seconds += Long.parseLong(value.replace("s", ""));
                }
            }
            this.refillTime = seconds;
        }
        // The time-based countdown starts at construction.
        this.lastRefill = System.currentTimeMillis();
    }

    @Override
    public List<String> generateMineFill(long size) {
        List<String> blockList = new ArrayList<>();
        int assignedBlocks = 0;

        // Map to store the number of blocks assigned to each material
        Map<String, Integer> blockCounts = new HashMap<>();

        // Calculate initial block distribution based on chance
        for (Map.Entry<String, Double> entry : blocks.entrySet()) {
            String material = entry.getKey();
            // Each material first gets the floor of its weighted share, with weights relative to
            // totalChance. Size 10 with weights 2 and 1 gives floor(6.67) = 6 and floor(3.33) = 3,
            // leaving 1.
            int count = (int) Math.floor(entry.getValue() * size / totalChance);
            blockCounts.put(material, count);
            assignedBlocks += count;
        }
        long remainingBlocks = size - assignedBlocks;

        // Distribute remaining blocks randomly among the materials
        List<String> materials = new ArrayList<>(blocks.keySet());
        Random random = new Random();

        // Blocks left over from rounding go one at a time to uniformly random materials, ignoring
        // weights, so the counts add up to size.
        for (int i = 0; i < remainingBlocks && !materials.isEmpty(); i++) {
            String material = materials.get(random.nextInt(materials.size()));
            blockCounts.put(material, blockCounts.get(material) + 1);
        }

        // Add blocks to the final list based on their counts
        for (Map.Entry<String, Integer> entry : blockCounts.entrySet()) {
            String material = entry.getKey();
            int count = entry.getValue();
            for (int i = 0; i < count; i++) {
                blockList.add(material);
            }
        }

        // Shuffle the list to ensure randomness
        Collections.shuffle(blockList, random);

        return new LinkedList<>(blockList);
    }

    @Override
    public void resetStats() {
        resetBrokenBlocks();
    }

    @Override
    public long getRefillTime() {
        if (refillType.equals(RefillType.PERCENTAGE)) {
            // For PERCENTAGE this returns the rounded percent of blocks broken, not a time; 125
            // broken of 500 gives 25.
            double percentage = ((double) brokenBlocks / totalBlocks) * 100;
            return Math.round(percentage);
        }
        // Seconds left in the interval, negative once overdue; a 300-second interval checked 120
        // seconds after the last reset gives 180.
        return (refillTime * 1000 - (System.currentTimeMillis() - lastRefill)) / 1000;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getBrokenBlocks() {
        return this.brokenBlocks;
    }

    @Override
    public long getTotalBlocks() {
        return totalBlocks;
    }

    @Override
    public void setBrokenBlocks(long brokenBlocks) {
        this.brokenBlocks = brokenBlocks;
    }

    @Override
    public void incrementBrokenBlocks() {
        brokenBlocks++;
    }

    @Override
    public RefillType getRefillType() {
        return refillType;
    }

    @Override
    public Bounds getBounds() {
        return this.bounds;
    }

    @Override
    public @NotNull List<Player> getPlayers() {
        return this.players;
    }

    @Override
    public Map<String, Double> getBlocks() {
        return this.blocks;
    }

    @Override
    public void refill() {
        // Set before queuing so that shouldRefill reports false until the start callback clears
        // it.
        refillQueued = true;
        Objects.requireNonNull(DependencyRepository.getInstance().getDependency(BlockEditorManager.class))
                .queueTaskWithStart(new MineBlockFillTask(this), unused -> {
                    players.forEach(player -> {
                        Location location = player.getLocation();
                        player.teleportAsync(new Location(location.getWorld(), location.getX(), bounds.getMaxY() + 1, location.getZ()));
                    });
                    resetStats();
                    refillQueued = false;
                });
    }

    private void resetBrokenBlocks() {
        this.brokenBlocks = 0;
        this.lastRefill = System.currentTimeMillis();
    }

    @Override
    public boolean shouldRefill() {
        if(refillQueued) return false;
        if(refillType.equals(RefillType.PERCENTAGE)) {
            double percentage = ((double) brokenBlocks / totalBlocks) * 100;
            // Refills once the broken percentage reaches the threshold; with a threshold of 50,
            // that is 250 of 500 blocks.
            return percentage >= refillTime;
        }
        else return getRefillTime() <= 0;
    }
}
