/*
 * Holds one enchant's id, name and ordered level entries, where the list position is the level
 * minus one.
 */
package net.zenvanor.vortexprisoncore.api.enchants;

import java.util.List;

public class EnchantEntry {

    private final String id;
    private final String name;
    private final List<EnchantLevelEntry> levels;

    public EnchantEntry(String id, String name, List<EnchantLevelEntry> levels) {
        this.id = id;
        this.name = name;
        this.levels = levels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getCooldown(int level) {
        // Unlike getLevel, this does no bounds check, so a bad level gives an index error instead
        // of IllegalArgumentException.
        return levels.get(level - 1).getCooldown();
    }

    public EnchantLevelEntry getLevel(int level) {
        // Valid levels are 1 to size. With three entries, level 4 fails here and level 0 fails
        // below.
        if (level > levels.size()) {
            throw new IllegalArgumentException("Enchant level " + level + " is out of bounds for enchant " + id);
        }
        if (level - 1 < 0) {
            throw new IllegalArgumentException("Enchant level " + level + " is out of bounds for enchant " + id);
        }
        return levels.get(level - 1);
    }

    public List<EnchantLevelEntry> getLevels() {
        return levels;
    }
}
