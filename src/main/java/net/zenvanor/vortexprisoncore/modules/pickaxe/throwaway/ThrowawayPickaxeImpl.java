/*
 * Wraps a throwaway pickaxe item so its custom durability can be read, changed and shown. The
 * constructor reads the template id and current durability from the item's persistent data, and
 * takes the maximum from the pickaxe manager's template with that id. Changes to durability are
 * written straight back into the item's data, while update() must be called afterwards to refresh
 * the lore and scale the vanilla damage bar to the custom value.
 */
package net.zenvanor.vortexprisoncore.modules.pickaxe.throwaway;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.pickaxe.throwaway.ThrowawayPickaxe;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;
import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ThrowawayPickaxeImpl implements ThrowawayPickaxe {

    private ItemStack itemStack;

    private String id;

    private int durability;

    private int maxDurability;

    public ThrowawayPickaxeImpl(ItemStack itemStack) {
        // The item must carry both persistent keys; a missing durability value is a null Integer,
        // and unboxing it throws.
        this.itemStack = itemStack;
        //Get id
        id = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.THROWAWAY_PICKAXE_KEY, PersistentDataType.STRING);
        //get durability
        durability = itemStack.getItemMeta().getPersistentDataContainer().get(VortexPrisonCore.THROWAWAY_PICKAXE_DURABILITY_KEY, PersistentDataType.INTEGER);

        // The maximum is not stored on the item but comes from the template with the same id, so
        // an id with no template fails here.
        maxDurability = VortexPrisonCoreApi.getPickaxeManager().getThrowawayPickaxes().get(id).getMaxDurability();
    }

    @Override
    public int getDurability() {
        return durability;
    }

    @Override
    public int getMaxDurability() {
        return maxDurability;
    }

    @Override
    public void setDurability(int durability) {
        this.durability = durability;
        // Bukkit hands out a copy of the meta, so the change only reaches the item once the meta
        // is set back.
        ItemMeta meta = itemStack.getItemMeta();
        meta.getPersistentDataContainer().set(VortexPrisonCore.THROWAWAY_PICKAXE_DURABILITY_KEY, PersistentDataType.INTEGER, durability);
        itemStack.setItemMeta(meta);
    }

    @Override
    public void removeDurability(int durability) {
        // Subtracts from the current value and stores it through setDurability, so 40 minus 3
        // leaves 37 in the item data.
        setDurability(getDurability() - durability);
    }

    @Override
    public void update() {
        //Update item stack lore
        AdventureUtils.formatItemLore(itemStack, VortexPrisonCoreApi.getPickaxeManager().getThrowawayPickaxes().get(id).getLore(),
                new MiniMessagePlaceholder("durability", String.valueOf(getDurability())));

        //Get the amount of vanilla durability we have to keep
        int vanillaDurability = (int) Math.ceil(((double) getDurability() / getMaxDurability()) * itemStack.getType().getMaxDurability());
        // The ratio above is rounded up, so at 50 of 100 on a type whose vanilla maximum is 1561,
        // ceil(780.5) gives 781 kept and 780 damage.
        Damageable damageable = (Damageable) itemStack.getItemMeta();
        //Get the amount of damage, using the max durability of the item type
        int damage = itemStack.getType().getMaxDurability() - vanillaDurability;
        // Durability above the custom maximum makes the kept amount exceed the type maximum,
        // giving negative damage, which is clamped to 0.
        if (damage <= 0) {
            damage = 0;
        }
        damageable.setDamage(damage);
        itemStack.setItemMeta(damageable);
    }

}
