// Stand-in for the Paper API (org.bukkit.potion.PotionEffectType): the vanilla effects, by key or old Bukkit name.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new HashMap<>();
    static {
        for (String key : ("speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost nausea "
                + "regeneration resistance fire_resistance water_breathing invisibility blindness night_vision hunger "
                + "weakness poison wither health_boost absorption saturation glowing levitation luck unluck slow_falling "
                + "conduit_power dolphins_grace bad_omen hero_of_the_village darkness").split(" ")) {
            BY_NAME.put(key, new PotionEffectType(key));
        }
        String[][] legacy = {{"slow", "slowness"}, {"fast_digging", "haste"}, {"slow_digging", "mining_fatigue"},
                {"increase_damage", "strength"}, {"heal", "instant_health"}, {"harm", "instant_damage"}, {"jump", "jump_boost"},
                {"confusion", "nausea"}, {"damage_resistance", "resistance"}};
        for (String[] names : legacy) BY_NAME.put(names[0], BY_NAME.get(names[1]));
    }

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static PotionEffectType getByName(String name) {
        return BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return key.getKey().toUpperCase(Locale.ROOT);
    }
}
