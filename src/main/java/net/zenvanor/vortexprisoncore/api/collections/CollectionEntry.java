/*
 * Declares a collection's definition: id, display name, maximum level, item, base amount,
 * per-level entries with lookup by level, aliases by id, and the total needed for a level.
 */
package net.zenvanor.vortexprisoncore.api.collections;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface CollectionEntry {


    String getId();

    String getName();

    int getMaxLevel();

    ItemStack getItem();

    int getBaseAmount();

    List<CollectionLevelEntry> getLevels();

    CollectionLevelEntry getLevel(int level);

    CollectionAlias getAlias(String id);

    long getTotalNeededForLevel(int level);
}
