/*
 * Holds one collection's definition (id, display name, icon item, base amount, level tiers and an
 * optional per-material alias map) and answers lookups over them. The constructor passes the
 * caller's own item to AdventureUtils.formatItemName and keeps that same object, while getItem
 * hands out clones. Level lookups scan the tier list each time.
 */
package net.zenvanor.vortexprisoncore.modules.collections;

import java.util.List;
import java.util.Map;

import net.zenvanor.vortexprisoncore.api.collections.CollectionAlias;
import net.zenvanor.vortexprisoncore.api.collections.CollectionEntry;
import net.zenvanor.vortexprisoncore.api.collections.CollectionLevelEntry;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CollectionEntryImpl implements CollectionEntry {
    private final String id;
    private final String name;
    private final int baseAmount;
    private final List<CollectionLevelEntry> levels;
    private final int maxLevel;

    private final ItemStack item;

    private final Map<String, CollectionAlias> alias;

    public CollectionEntryImpl(String id, String name, ItemStack item, int baseAmount, List<CollectionLevelEntry> levels, @Nullable Map<String, CollectionAlias> alias) {
        this.id = id;
        this.name = name;
        // Counts tier entries rather than reading the highest level number, so the two agree only
        // when tiers run 1..n without gaps or duplicates.
        this.maxLevel = levels.size();
        this.item = item;
        AdventureUtils.formatItemName(item, name);
        this.baseAmount = baseAmount;
        this.levels = levels;
        this.alias = alias;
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
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public ItemStack getItem() {
        return item.clone();
    }

    @Override
    public int getBaseAmount() {
        return baseAmount;
    }

    @Override
    public List<CollectionLevelEntry> getLevels() {
        return levels;
    }

    @Override
    public CollectionLevelEntry getLevel(int level) {
        // Returns null when no tier carries that number; with duplicate numbers the first in list
        // order wins.
        return levels.stream().filter(l -> l.getLevel() == level).findFirst().orElse(null);
    }

    @Override
    public CollectionAlias getAlias(String material) {
        // Null both when no alias map was supplied and when the material has no entry.
        return alias == null ? null : alias.get(material);
    }

    @Override
    public long getTotalNeededForLevel(int level) {
        // Cumulative requirement: tiers 1, 2, 3 needing 100, 200, 400 give 300 for level 2; a
        // level below every tier gives 0.
        return levels.stream().filter(l -> l.getLevel() <= level).mapToLong(CollectionLevelEntry::getAmount).sum();
    }
}
