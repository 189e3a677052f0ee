/*
 * Builds a chest inventory whose holder is the Gui itself, puts items made by suppliers at slot y
 * * 9 + x, and routes clicks and closes back to it. A single static listener is registered the
 * first time a Gui is made for the current plugin instance. That listener finds the Gui through
 * the inventory holder and calls click or the close handler. Click handling applies the cancel
 * flag and runs the global handler. It then runs either the top handler and the slot's item
 * handler, or the bottom handler.
 */
package net.zenvanor.vortexprisoncore.core.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vinject.config.ConfigurationSection;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.core.text.AdventureUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * A chest menu: items placed at x/y with their click handlers, fills, and handlers for clicks and closing.
 */
public class Gui implements GuiHolder {

    /** The plug-in instance the click/close listener is registered with. */
    private static Plugin listening;

    @Getter
    private final Inventory inventory;
    /**
     * Items by slot; an item put later at the same slot replaces the earlier one in this map.
     */
    private final Map<Integer, GuiItem> items = new HashMap<>();
    @Setter
    private boolean cancelClick;
    @Setter
    private Consumer<InventoryClickEvent> onTopClick, onBottomClick, onGlobalClick;
    @Setter
    private Consumer<InventoryCloseEvent> onClose;

    public Gui(String title, int rows) {
        // rows * 9 gives the slot count, e.g. 3 rows make 27 slots.
        inventory = Bukkit.createInventory(this, rows * 9, AdventureUtils.formatComponent(title));
        // The listener is registered again only when the plugin instance differs from the one it
        // was last registered with.
        if (listening != VortexPrisonCore.getInstance()) {
            listening = VortexPrisonCore.getInstance();
            Bukkit.getPluginManager().registerEvents(new GuiListener(), listening);
        }
    }

    public void cancelClick() {
        cancelClick = true;
    }

    public void show(Player player) {
        player.openInventory(inventory);
    }

    /**
     * Builds every item again.
     */
    public void refresh() {
        // Iterates over a copy of the items, so a supplier that adds items while running does not
        // change the map being walked.
        new ArrayList<>(items.values()).forEach(GuiItem::update);
    }

    public void fillEmpty(Material material) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            // Slots holding nothing or air count as empty.
            if (item == null || item.getType() == Material.AIR) {
                inventory.setItem(slot, new ItemStack(material));
            }
        }
    }

    /**
     * Places the fills of the section's "Fills": each has a Material and Slots ("0,1,2"); without Slots it fills every
     * empty slot.
     */
    public void fetchFills(ConfigurationSection section) {
        ConfigurationSection fills = section.getConfigurationSection("Fills");
        if (fills == null) {
            return;
        }
        for (String key : fills.getKeys(false)) {
            // Material.valueOf needs the exact enum name and throws for an unknown or missing one.
            Material material = Material.valueOf(fills.getString(key + ".Material"));
            String slots = fills.getString(key + ".Slots");
            // Without Slots the fill goes only into slots still empty, so fills placed earlier
            // keep their slots.
            if (slots == null) {
                fillEmpty(material);
                continue;
            }
            for (String slot : slots.split(",")) {
                // Entries are trimmed, so "0, 1,2" gives slots 0, 1 and 2; a non-number throws
                // NumberFormatException.
                inventory.setItem(Integer.parseInt(slot.trim()), new ItemStack(material));
            }
        }
    }

    /**
     * Slot is y * 9 + x, e.g. x = 2, y = 1 gives slot 11; the builder callback runs on every
     * update, so refresh builds a fresh ItemStack each time.
     */
    public void addItem(Consumer<ItemBuilder> builder, ClickHandler handler, int x, int y) {
        put(new GuiItem(() -> {
            ItemBuilder itemBuilder = new ItemBuilder();
            builder.accept(itemBuilder);
            return itemBuilder.build();
        }, handler, y * 9 + x));
    }

    public void addItem(ItemStack item, ClickHandler handler, int x, int y) {
        // The same ItemStack object is placed again on every update.
        put(new GuiItem(() -> item, handler, y * 9 + x));
    }

    public void addItem(ItemStack item, int x, int y) {
        // A null handler means clicks on this slot run no item handler.
        addItem(item, null, x, y);
    }

    private void put(GuiItem item) {
        // The item is placed into the inventory at once, before it is recorded.
        item.update();
        items.put(item.slot, item);
    }

    private void click(InventoryClickEvent event) {
        if (cancelClick) {
            // Cancellation is set before any handler runs, so each handler can still change it.
            event.setCancelled(true);
        }
        if (onGlobalClick != null) {
            onGlobalClick.accept(event);
        }
        // Clicks in the menu itself; event.getSlot is then the menu slot used to find the item.
        if (event.getClickedInventory() == inventory) {
            if (onTopClick != null) {
                onTopClick.accept(event);
            }
            GuiItem item = items.get(event.getSlot());
            if (item != null && item.handler != null) {
                item.handler.onClick(event, this, item);
            }
        } else if (event.getClickedInventory() != null && onBottomClick != null) {
            // Clicks in the player's part of the view; a click outside the window has no clicked
            // inventory and reaches only the global handler.
            onBottomClick.accept(event);
        }
    }

    @FunctionalInterface
    public interface ClickHandler {
        /**
         * Receives the Gui as holder and the clicked item, so a handler can refresh the menu or
         * update the item.
         */
        void onClick(InventoryClickEvent event, GuiHolder holder, GuiItem item);
    }

    /**
     * An item of the menu; {@link #update()} builds it again into its slot.
     */
    public class GuiItem {

        private final Supplier<ItemStack> supplier;
        private final ClickHandler handler;
        private final int slot;

        private GuiItem(Supplier<ItemStack> supplier, ClickHandler handler, int slot) {
            this.supplier = supplier;
            this.handler = handler;
            this.slot = slot;
        }

        public void update() {
            // Writes the supplier's current result into the fixed slot.
            inventory.setItem(slot, supplier.get());
        }
    }

    @Setter
    public static class ItemBuilder {

        private Material type;
        private String displayName;
        private int amount = 1;
        private final List<Consumer<ItemStack>> modifiers = new ArrayList<>();

        public void modify(Consumer<ItemStack> modifier) {
            modifiers.add(modifier);
        }

        public ItemStack build() {
            // type must be set before build; amount defaults to 1.
            ItemStack item = new ItemStack(type, amount);
            if (displayName != null) {
                AdventureUtils.formatItemName(item, displayName);
            }
            // Modifiers run in the order added and after the name is set, so they can override it.
            modifiers.forEach(modifier -> modifier.accept(item));
            return item;
        }
    }

    private static class GuiListener implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            // Only inventories held by a Gui are passed on; all others are ignored.
            if (event.getInventory().getHolder() instanceof Gui gui) {
                gui.click(event);
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            if (event.getInventory().getHolder() instanceof Gui gui && gui.onClose != null) {
                gui.onClose.accept(event);
            }
        }
    }
}
