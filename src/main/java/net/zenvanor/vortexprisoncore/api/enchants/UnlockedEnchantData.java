/*
 * Tracks which enchants are unlocked and at what level, in a map from enchant name to level. It
 * converts to and from the text form "name:level;name:level".
 */
package net.zenvanor.vortexprisoncore.api.enchants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlockedEnchantData {

    /**
     * Key presence alone marks an enchant as unlocked, so an entry with level 0 still counts as
     * unlocked.
     */
    private Map<String, Integer> unlockedEnchants = new HashMap<>();

    public UnlockedEnchantData() {

    }

    public UnlockedEnchantData(Map<String, Integer> unlockedEnchants) {
        // The given map is stored as is, so later changes by the caller show through here.
        this.unlockedEnchants = unlockedEnchants;
    }

    public boolean isEnchantUnlocked(String enchant) {
        return unlockedEnchants.containsKey(enchant);
    }

    public int getEnchantLevel(String enchant) {
        return unlockedEnchants.getOrDefault(enchant, 0);
    }

    public void unlockEnchant(String enchant, int level) {
        unlockedEnchants.put(enchant, level);
    }

    public void removeEnchant(String enchant) {
        unlockedEnchants.remove(enchant);
    }

    public List<String> getUnlockedEnchants() {
        // Returns a new list, in the map's unspecified iteration order.
        return new ArrayList<>(unlockedEnchants.keySet());
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        unlockedEnchants.forEach((enchant, level) -> builder.append(enchant).append(":").append(level).append(";"));
        // Removes the trailing separator, so {a=2, b=5} gives "a:2;b:5" in some order, and an
        // empty map gives an empty string.
        if (!builder.isEmpty()) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public static UnlockedEnchantData deserialize(String data) {
        Map<String, Integer> unlockedEnchants = new HashMap<>();
        if (data == null || data.isEmpty()) {
            return new UnlockedEnchantData(unlockedEnchants);
        }
        // Each segment needs a colon and an integer level. Otherwise parsing throws an array index
        // error or a NumberFormatException. A repeated name keeps its last level.
        String[] split = data.split(";");
        for (String enchant : split) {
            String[] enchantSplit = enchant.split(":");
            unlockedEnchants.put(enchantSplit[0], Integer.parseInt(enchantSplit[1]));
        }
        return new UnlockedEnchantData(unlockedEnchants);
    }
}
