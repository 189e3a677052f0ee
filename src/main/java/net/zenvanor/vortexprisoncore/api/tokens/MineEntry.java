/*
 * Stores one mine's token drop table, built from a configuration section keyed by material, and
 * picks an entry by rolling a percentage against each material's chance thresholds; ChanceEntry
 * then rolls a token amount.
 */
package net.zenvanor.vortexprisoncore.api.tokens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.config.ConfigurationSection;

public class MineEntry {

    private final String mine;
    private Map<String, List<ChanceEntry>> entries = new HashMap<>();

    public MineEntry(String mine, ConfigurationSection section) {
        this.mine = mine;
        // Each value is ';'-separated 'min-max:chance' parts such as '1-5:10;6-20:50'; a malformed
        // part throws from parseInt, parseDouble or an array index.
        for (String material : section.getKeys(false)) {
            List<ChanceEntry> chanceEntries = new LinkedList<>();
            String[] split = section.getString(material).split(";");
            for (String s : split) {
                String[] rangeAndChance = s.split(":");
                String[] tokenRange = rangeAndChance[0].split("-");
                int tokenMin = Integer.parseInt(tokenRange[0]);
                int tokenMax = Integer.parseInt(tokenRange[1]);
                double chance = Double.parseDouble(rangeAndChance[1]);
                chanceEntries.add(new ChanceEntry(tokenMin, tokenMax, chance));
            }
            // Ascending order makes the chances cumulative thresholds: getChanceEntry returns the
            // first, smallest one the roll reaches.
            chanceEntries.sort((o1, o2) -> Double.compare(o1.chance, o2.chance));
            entries.put(material, chanceEntries);
        }
    }

    public String getMine() {
        return mine;
    }

    public ChanceEntry getChanceEntry(String material) {
        List<ChanceEntry> chanceEntries = entries.get(material);
        if (chanceEntries == null) return null;
        // Roll in [0, 100): with thresholds 10 and 50, a 7 picks the first entry, a 30 the second,
        // and a 70 returns null.
        double rolledChance = Math.random() * 100;
        for (ChanceEntry chanceEntry : chanceEntries) {
            if (chanceEntry.chance >= rolledChance) return chanceEntry;
        }
        return null;
    }

    public List<ChanceEntry> getEntries(String material) {
        return entries.getOrDefault(material, new ArrayList<>());
    }

    public static class ChanceEntry {
        private int tokenMin;
        private int tokenMax;
        private double chance;

        public ChanceEntry(int tokenMin, int tokenMax, double chance) {
            this.tokenMin = tokenMin;
            this.tokenMax = tokenMax;
            this.chance = chance;
        }

        public int getTokenMin() {
            return tokenMin;
        }

        public int getTokenMax() {
            return tokenMax;
        }

        public double getChance() {
            return chance;
        }

        public int roll() {
            // Inclusive range: for 1-5, random*5 truncates to 0..4, giving 1..5.
            return tokenMin + (int) (Math.random() * (tokenMax - tokenMin + 1));
        }

        public int rollBatch(int amount) {
            // One uniform draw over [min*amount, max*amount], not a sum of single rolls: 1-5 with
            // amount 3 gives 3 plus 0..12.
            return tokenMin * amount + (int) (Math.random() * ((tokenMax - tokenMin) * amount + 1));
        }
    }
}
