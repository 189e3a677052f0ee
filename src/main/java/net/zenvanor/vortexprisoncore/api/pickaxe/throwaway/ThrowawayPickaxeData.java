/*
 * Holds the definition of one throwaway pickaxe: id, display name, material name, maximum
 * durability, and lore lines and enchant entries as strings.
 */
package net.zenvanor.vortexprisoncore.api.pickaxe.throwaway;

import java.util.List;

public class ThrowawayPickaxeData {

    /**
     * The fields are not final but have no setters, so values stay as built; both lists are kept
     * as passed, not copied.
     */
    private String id;
    private String name;
    private String material;
    private int maxDurability;
    private List<String> lore;
    private List<String> enchants;

    public ThrowawayPickaxeData(String id, String name, String material, int maxDurability, List<String> lore, List<String> enchants) {
        this.id = id;
        this.name = name;
        this.material = material;
        this.maxDurability = maxDurability;
        this.lore = lore;
        this.enchants = enchants;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMaterial() {
        return material;
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    public List<String> getLore() {
        return lore;
    }

    public List<String> getEnchants() {
        return enchants;
    }

}
