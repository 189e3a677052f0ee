/*
 * Describes one backpack type configured under Backpacks.<id> and builds its template item once,
 * in the constructor. The template carries the id, the slot count and an encoded empty inventory
 * in its persistent data, which PlayerBackpackImpl later reads to build the real inventory.
 */
package net.zenvanor.vortexprisoncore.modules.backpack;

import io.papermc.paper.datacomponent.DataComponentTypes;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.backpack.RegisteredBackpack;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.utils.Colors;
import net.zenvanor.vortexprisoncore.utils.InventoryUtils;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class RegisteredBackpackImpl implements RegisteredBackpack {

    private final String id;
    private final int size;
    private final ItemStack item;

    public RegisteredBackpackImpl(String id) {
        this.id = id;
        ConfigurationSection section = Config.getBackpackConfig().getConfigurationSection("Backpacks."+id);
        String name = section.getString("Item.Name");
        // Each row holds 9 slots, so Rows: 3 gives 27.
        size = section.getInt("Rows") * 9;
        Material material;
        try {
            material = Material.valueOf(section.getString("Item.Material"));
        } catch (Exception e) {
            material = Material.ENDER_CHEST;
        }
        boolean glow = section.getBoolean("Item.Glow");
        ItemStack itemStack = new ItemStack(material);
        ItemMeta meta = itemStack.getItemMeta();
        meta.displayName(Colors.formatComponent(name));
        if (glow) meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(VortexPrisonCore.BACKPACK_KEY, PersistentDataType.STRING, id);
        container.set(VortexPrisonCore.BACKPACK_SIZE_KEY, PersistentDataType.INTEGER, size);
        // Seeds the item with empty contents of the full size, so a fresh backpack already has
        // stored data to decode.
        container.set(VortexPrisonCore.BACKPACK_INVENTORY_KEY, PersistentDataType.STRING, InventoryUtils.emptyInventoryToBase64(size));
        itemStack.setItemMeta(meta);
        // Added after setItemMeta, because that call replaces the item's enchantments with those
        // on the meta read earlier. With HIDE_ENCHANTS set, the enchantment shows only as a glow.
        if (glow) itemStack.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        // Stack size is capped at 1 here as well as in PlayerBackpackImpl, so newly given items
        // cannot merge either.
        itemStack.setData(DataComponentTypes.MAX_STACK_SIZE, 1);
        this.item = itemStack;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public ItemStack getItem() {
        // Returns a clone so that callers cannot change the shared template.
        return item.clone();
    }

    @Override
    public ItemStack getItem(int amount) {
        ItemStack clone = item.clone();
        clone.setAmount(amount);
        return clone;
    }

}
