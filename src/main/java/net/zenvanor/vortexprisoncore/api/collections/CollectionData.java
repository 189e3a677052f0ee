/*
 * Tracks one player's progress in a collection: its level and collected count, measured against
 * cumulative thresholds from the definition held by the API's CollectionsManager. The total and
 * level count are read once in the constructor, while levelUp and the requirement queries look the
 * definition up again on each call. Callers add amounts with addCollected, then call levelUp to
 * advance.
 */
package net.zenvanor.vortexprisoncore.api.collections;

import java.util.List;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;

import org.jetbrains.annotations.Nullable;

public class CollectionData {

    //Id of the collection
    private final String id;
    //Current level of the collection
    private int level;
    //Amount of items collected in this collection
    private long collected;
    /**
     * Sum of every level entry's amount; getRequiredAmount returns this at or beyond the max
     * level.
     */
    private final long totalRequired;
    private final int totalLevels;

    public CollectionData(String id, int level, long collected) {
        this.id = id;
        this.level = level;
        this.collected = collected;
        this.totalRequired = VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getLevels().stream().mapToLong(CollectionLevelEntry::getAmount).sum();
        this.totalLevels = VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getMaxLevel();
    }

    public String getId() {
        return id;
    }

    /**
     * Capped at totalLevels, so a stored level above the maximum is reported as the maximum.
     */
    public int getLevel() {
        return Math.min(level, totalLevels);
    }

    public boolean isMaxLevel() {
        return level >= totalLevels;
    }

    public boolean isCurrentLevelCompleted() {
        return collected >= getTotalRequiredAtLevel(level + 1);
    }

    public long getCollected() {
        return collected;
    }

    public void addCollected(long amount, @Nullable CollectionAlias alias) {
        if (alias != null) {
            amount *= alias.getMultiplier();
        }
        collected += amount;
    }


    /**
     * Example with amounts 100, 200, 300 for levels 1 to 3 and 350 collected from level 0: the
     * cumulative 100 and then 300 are reached, giving level 2, and level 3 needs the 600 total, so
     * it stops at 2.
     */
    public void levelUp() {
        if (isMaxLevel()) {
            return;
        }

        while (collected >= getRequiredAmount()) {
            level++;
            if (level >= VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getMaxLevel()) {
                break;
            }
        }
    }

    public long getRequiredAmount() {
        return getRequiredAmount(level + 1);
    }

    public long getRequiredTotal() {
        return totalRequired;
    }

    /**
     * Walks the first level entries in list order, adding each amount whose level number is at
     * most level; with the amounts above, level 2 gives 300.
     */
    public long getTotalRequiredAtLevel(int level) {
        List<CollectionLevelEntry> levels = VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getLevels();
        long sum = 0;
        for (int i = 0; i < level; i++) {
            CollectionLevelEntry entry = levels.get(i);
            if (entry.getLevel() <= level) {
                sum += entry.getAmount();
            }
        }
        return sum;
    }


    public long getRequiredAmount(int level) {
        if (level >= VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getMaxLevel()) {
            return totalRequired;
        }

        return VortexPrisonCoreApi.getCollectionsManager().getCollection(id).getLevels().stream()
                .filter(l -> l.getLevel() <= level)
                .map(CollectionLevelEntry::getAmount)
                .reduce(0L, Long::sum);
    }

}
