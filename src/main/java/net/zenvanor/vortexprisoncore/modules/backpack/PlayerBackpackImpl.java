/*
 * Wraps one backpack item in a player's inventory as a Bukkit inventory whose contents live in the
 * item's persistent data. The constructor decodes the stored base64 contents into an inventory
 * held by this object, so an open inventory can be traced back to its backpack through getHolder.
 * tryAddItem writes changes back through saveInventory, which also rebuilds the item's lore as a
 * summary of the contents. Changes made straight to the inventory are stored only when
 * saveInventory is called.
 */
package net.zenvanor.vortexprisoncore.modules.backpack;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.backpack.PlayerBackpack;
import net.zenvanor.vortexprisoncore.config.Config;
import net.zenvanor.vortexprisoncore.utils.Colors;
import net.zenvanor.vortexprisoncore.utils.InventoryUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class PlayerBackpackImpl implements PlayerBackpack {

    private final Inventory inventory;
    private ItemStack backpackItem;
    private int slot;
    private Player player;

    public PlayerBackpackImpl(Player player, ItemStack backpackItem, int slot) {
        // fromItemStack passes this as the holder, which is how BackpackManagerImpl recognises an
        // open backpack.
        this.inventory = fromItemStack(backpackItem);
        this.backpackItem = backpackItem;
        this.slot = slot;
        this.player = player;
        // Caps the stack size at 1 so that two backpack items never merge into one stack.
        backpackItem.setData(DataComponentTypes.MAX_STACK_SIZE, 1);
    }

    @Override
    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) { this.slot = slot; }

    @Override
    public ItemStack getBackpackItem() {
        return backpackItem;
    }

    @Override
    public int tryAddItem(ItemStack itemStack, int amount) {
        // Splits the request into chunks no larger than the max stack size. For 100 items with a
        // max of 64, the first 64 fit and 36 remain; if only 26 of those 36 fit, amount drops to
        // 10, the loop stops and 10 is returned as the number not added.
        while (amount > 0) {
            ItemStack clone = itemStack.clone();
            int size = Math.min(amount, clone.getMaxStackSize());
            clone.setAmount(size);
            Map<Integer, ItemStack> left = inventory.addItem(clone);
            if (left.isEmpty())
                amount -= size;
            else {
                // With a single argument, addItem keys the leftover under index 0.
                amount -= (size - left.get(0).getAmount());
                break;
            }
        }
        // Saves even when nothing fit, so the item's data and lore are refreshed on every call.
        saveInventory();
        return amount;
    }

    @Override
    public boolean canAddAny(ItemStack itemStack) {
        //Backpacks cannot be put into a backpack
        if (itemStack.hasItemMeta() && itemStack.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.BACKPACK_KEY)) {
            return false;
        }

        // Probes with a single item, adding it and removing it again on success, so the counts in
        // the contents end as they began.
        ItemStack clone = itemStack.clone();
        clone.setAmount(1);
        Map<Integer, ItemStack> left = inventory.addItem(clone);
        boolean added = left.isEmpty();
        //rm item if added
        if (added) {
            inventory.removeItem(clone);
        }
        return added;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    @Override
    public void saveInventory() {
        // getItemMeta returns a copy, so the setItemMeta call at the end is what stores the new
        // data and lore on the item.
        ItemMeta itemMeta = backpackItem.getItemMeta();
        PersistentDataContainer dataContainer = itemMeta.getPersistentDataContainer();
        dataContainer.set(VortexPrisonCore.BACKPACK_INVENTORY_KEY, PersistentDataType.STRING, InventoryUtils.toBase64(inventory));

        LinkedList<ItemStack> items = new LinkedList<>();
        // Empty slots come back as null and are skipped, which gives one lore line per occupied
        // slot rather than per item type.
        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack == null) continue;
            items.add(itemStack);
        }
        itemMeta.lore(getLore(items));
        backpackItem.setItemMeta(itemMeta);
    }

    //Builds one lore line per item, like "3x <item name>", with the amount in yellow and the name in gray
    private List<Component> getLore(LinkedList<ItemStack> items) {
        List<Component> lore = new LinkedList<>();
        for (ItemStack itemStack : items) {
            lore.add(Colors.formatComponent("<yellow>" + itemStack.getAmount() + "x <gray>").append(itemStack.displayName()));
        }
        return lore;
    }

    private Inventory fromItemStack(ItemStack itemStack) {
        PersistentDataContainer dataContainer = itemStack.getItemMeta().getPersistentDataContainer();
        // The stored id picks the inventory title at Backpacks.<id>.Item.Name.
        String id = dataContainer.get(VortexPrisonCore.BACKPACK_KEY, PersistentDataType.STRING);
        String name = Config.getBackpackConfig().getString("Backpacks." + id + ".Item.Name");
        Component inventoryTitle = Colors.formatComponent(name);

        if (dataContainer.has(VortexPrisonCore.BACKPACK_INVENTORY_KEY)) {
            String base64 = dataContainer.get(VortexPrisonCore.BACKPACK_INVENTORY_KEY, PersistentDataType.STRING);
            try {
                // The size comes from BACKPACK_SIZE_KEY, or 9 (one row) if the item lacks it; the
                // decoded inventory supplies only the contents.
                Inventory inventory = Bukkit.createInventory(this, itemStack.getItemMeta().getPersistentDataContainer().getOrDefault(VortexPrisonCore.BACKPACK_SIZE_KEY, PersistentDataType.INTEGER, 9), inventoryTitle);
                inventory.setContents(InventoryUtils.fromBase64(base64).getContents());
                return inventory;
            } catch (IOException e) {
                // Wrapped as an unchecked exception so the constructor can fail without declaring
                // IOException.
                throw new UncheckedIOException("Could not read the backpack's contents", e);
            }
        }
        // An item with no stored contents gets an empty inventory with the same size rule and
        // title.
        return Bukkit.createInventory(this, itemStack.getItemMeta().getPersistentDataContainer().getOrDefault(VortexPrisonCore.BACKPACK_SIZE_KEY, PersistentDataType.INTEGER, 9), inventoryTitle);
    }
}
