/*
 * Describes one pickaxe tier, with its number, material name, display name and token and money
 * amounts, and builds a plain item for it.
 */
package net.zenvanor.vortexprisoncore.api.pickaxe;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class PickaxeTier {

    private final int tier;
    private final String material;
    private final String friendlyName;
    private final int tokens;
    private final int money;

    public PickaxeTier(int tier, String material, String friendlyName, int tokens, int money) {
        this.tier = tier;
        this.material = material;
        this.friendlyName = friendlyName;
        this.tokens = tokens;
        this.money = money;
    }

    public int getTier() {
        return tier;
    }

    public String getMaterial() {
        return material;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public int getTokens() {
        return tokens;
    }

    public int getMoney() {
        return money;
    }

    public ItemStack getPickaxe() {
        // Names with this prefix are refused with IllegalArgumentException before any Material
        // lookup.
        if (material.startsWith("nexo")) {
            throw new IllegalArgumentException("Not implemented yet");
        }

        // Other names are upper-cased and resolved with Material.valueOf, so diamond_pickaxe gives
        // DIAMOND_PICKAXE; an unknown name makes valueOf throw. Each call builds a new one-item
        // stack.
        return new ItemStack(Material.valueOf(material.toUpperCase()));
    }

}
