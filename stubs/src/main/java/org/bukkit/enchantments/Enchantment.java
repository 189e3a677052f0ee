// Stand-in for the Paper API (org.bukkit.enchantments.Enchantment): the vanilla enchantments by key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Holds only a key per enchantment, with none of the maximum level, target or conflict rules that
 * Paper's enchantments carry.
 */
public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    static {
        for (String key : ("protection fire_protection feather_falling blast_protection projectile_protection respiration "
                + "aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness smite "
                + "bane_of_arthropods knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune "
                + "power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot quick_charge "
                + "piercing density breach wind_burst mending vanishing_curse").split(" ")) {
            new Enchantment(key);
        }
    }
    public static final Enchantment EFFICIENCY = getByKey(NamespacedKey.minecraft("efficiency"));
    public static final Enchantment FORTUNE = getByKey(NamespacedKey.minecraft("fortune"));
    public static final Enchantment MENDING = getByKey(NamespacedKey.minecraft("mending"));
    public static final Enchantment UNBREAKING = getByKey(NamespacedKey.minecraft("unbreaking"));

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key, this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public static Enchantment[] values() {
        return BY_KEY.values().toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
