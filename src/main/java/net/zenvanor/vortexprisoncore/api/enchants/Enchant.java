/*
 * Base for custom enchants that pairs a configured enchant entry with one level. A trigger goes
 * through apply, which rolls the level's activation chance. Only a successful roll consults the
 * enchant manager's per-player cooldown check. Subclasses supply the effect in run and must offer
 * a public single-int constructor for clone. Identity depends on the enchant id alone.
 */
package net.zenvanor.vortexprisoncore.api.enchants;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public abstract class Enchant {

    protected final EnchantEntry enchantEntry;
    protected int level;
    protected long lastActivation = 0;
    protected final Class event;

    private final NamespacedKey ENCHANT_KEY;

    public Enchant(EnchantEntry enchantEntry, int level, Class event) {
        this.enchantEntry = enchantEntry;
        this.level = level;
        this.event = event;
        ENCHANT_KEY = new NamespacedKey(Bukkit.getPluginManager().getPlugin("VortexPrisonCore"), enchantEntry.getId());
    }

    public String getId() {
        return enchantEntry.getId();
    }

    public String getName() {
        return enchantEntry.getName();
    }

    public int getMaxLevel() {
        // Levels run from 1 to the number of configured level entries. For example, three entries
        // give a max of 3.
        return enchantEntry.getLevels().size();
    }

    public Class getEvent() {
        return event;
    }

    public int getCoolown() {
        // The level is used as a list index minus one, so level 0 fails here with an index error.
        return (int) enchantEntry.getCooldown(level);
    }

    public double getActivationChance() {
        return enchantEntry.getLevel(level).getActivationChance();
    }

    /**
     * Returns true only when the roll passes and either the level has no cooldown or checkCooldown
     * allows it. A failed roll never reaches the cooldown check.
     */
    public boolean apply(Player player) {
        boolean chance = runChance();
        if (chance && enchantHasCooldown()) {
            return VortexPrisonCoreApi.getEnchantManager().checkCooldown(player, getId(), getCoolown());
        }
        return chance;
    }

    public boolean enchantHasCooldown() {
        return enchantEntry.getLevel(level).getCooldown() != 0;
    }

    public boolean runChance() {
        // The chance is a percentage compared with a roll in [0, 100). A chance of 25 passes about
        // a quarter of the time, 0 never passes and 100 always passes.
        return getActivationChance() > 0 && getActivationChance() >= Math.random() * 100;
    }

    public void setOnCooldown() {
        lastActivation = System.currentTimeMillis();
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Enchant clone(int level) {
        try {
            // The new instance is built reflectively from the single-int constructor, so it starts
            // with its own entry and a fresh lastActivation. Any reflection failure is rethrown
            // unchecked.
            return Class.forName(getClass().getName()).asSubclass(Enchant.class).getConstructor(int.class).newInstance(level);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public abstract void run(Event event, Player player, ItemStack item);

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Enchant) {
            return ((Enchant) obj).getId().equals(getId());
        }
        return false;
    }

}
