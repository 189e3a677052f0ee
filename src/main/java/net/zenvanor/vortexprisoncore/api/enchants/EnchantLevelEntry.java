/*
 * Holds the immutable settings for one enchant level. The activation chance is read by Enchant as
 * a percentage. A cooldown of zero means the enchant has no cooldown. The money and token costs
 * and the multiplier are also kept here. Lookups find entries by list position, not by the level
 * field.
 */
package net.zenvanor.vortexprisoncore.api.enchants;

public class EnchantLevelEntry {

    private final int level;
    private final double activationChance;
    private final double multiplier;
    private final int cooldown;
    private final long moneyCost;
    private final long tokenCost;

    public EnchantLevelEntry(int level, double activationChance, double multiplier, int cooldown, long moneyCost, long tokenCost) {
        this.level = level;
        this.activationChance = activationChance;
        this.multiplier = multiplier;
        this.cooldown = cooldown;
        this.moneyCost = moneyCost;
        this.tokenCost = tokenCost;
    }

    public int getLevel() {
        return level;
    }

    public double getActivationChance() {
        return activationChance;
    }

    public long getMoneyCost() {
        return moneyCost;
    }

    public long getTokenCost() {
        return tokenCost;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public int getCooldown() {
        return cooldown;
    }
}
