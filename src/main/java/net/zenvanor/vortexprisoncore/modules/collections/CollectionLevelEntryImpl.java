/*
 * Stores one collection tier: its level number, the amount that tier alone requires, and its
 * reward strings with matching lore lines. The lists are kept and returned as the same objects
 * passed in, with no copy made.
 */
package net.zenvanor.vortexprisoncore.modules.collections;

import java.util.List;

import net.zenvanor.vortexprisoncore.api.collections.CollectionLevelEntry;

public class CollectionLevelEntryImpl implements CollectionLevelEntry {
    private final int level;
    /**
     * Per-tier amount, not a running total; CollectionEntryImpl.getTotalNeededForLevel sums these
     * across tiers.
     */
    private final long amount;
    private final List<String> rewards;
    private final List<String> rewardsLore;

    public CollectionLevelEntryImpl(int level, long amount, List<String> rewards, List<String> rewardsLore) {
        this.level = level;
        this.amount = amount;
        this.rewards = rewards;
        this.rewardsLore = rewardsLore;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public List<String> getRewards() {
        return rewards;
    }

    @Override
    public List<String> getRewardsLore() {
        return rewardsLore;
    }
}
