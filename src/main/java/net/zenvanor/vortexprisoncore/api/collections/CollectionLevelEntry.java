/*
 * Declares one collection level: its number, required amount, reward lines and reward lore.
 */
package net.zenvanor.vortexprisoncore.api.collections;

import java.util.List;

public interface CollectionLevelEntry {

    int getLevel();
    long getAmount();

    List<String> getRewards();
    List<String> getRewardsLore();
}
