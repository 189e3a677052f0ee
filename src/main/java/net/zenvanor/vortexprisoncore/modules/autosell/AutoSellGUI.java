/*
 * Shows a player's auto-sell list in a 54-slot chest and edits that list through clicks. Each GUI
 * registers itself as a listener when built. It unregisters on close() or on the matching close
 * event, and a static map tracks the open GUI per player. A click in the chest removes that item
 * type from the list, and a click in the player's own inventory adds a one-item copy. The chest is
 * then redrawn from the data and the click is cancelled, so no real item moves.
 */
package net.zenvanor.vortexprisoncore.modules.autosell;

import java.util.HashMap;
import java.util.Map;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class AutoSellGUI implements Listener {

    /**
     * The AutoSell GUIs currently opened, by player
     */
    private final static Map<Player, AutoSellGUI> openedInventories = new HashMap<>();

    private final Player player;
    private final PlayerAutoSellDataImpl playerAutoSellData;
    /**
     * Every GUI instance receives every inventory event, so the handlers compare the event's
     * holder to this exact holder object.
     */
    private AutoSellHolder inventory;

    public AutoSellGUI(Player player) {
        this.player = player;
        this.playerAutoSellData = (PlayerAutoSellDataImpl) VortexPrisonCoreApi.getAutoSellManager().getAutoSellData(player);
        this.inventory = new AutoSellHolder();
        // Slots fill in the set's iteration order. With more than 54 entries, setContents would be
        // given more items than the chest holds.
        this.inventory.getInventory().setContents(playerAutoSellData.getAutosell().toArray(new ItemStack[0]));

        Bukkit.getPluginManager().registerEvents(this, VortexPrisonCore.getInstance());
    }

    public void open() {
        // The map entry is added before the view opens.
        openedInventories.put(player, this);
        player.openInventory(inventory.getInventory());
    }

    public void update() {
        inventory.getInventory().setContents(playerAutoSellData.getAutosell().toArray(new ItemStack[0]));
    }

    public void close() {
        openedInventories.remove(player);
        player.closeInventory();
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof AutoSellHolder holder))
            return;
        if (holder != inventory)
            return;

        ItemStack item = event.getCurrentItem();
        // Falls back to the cursor item when the slot is empty.
        if (item == null) {
            item = event.getCursor();
            if (item == null)
                return;
        }

        if (item.getType() == Material.AIR)
            return;

        // Works on a one-item clone so the real stack in the clicked slot is left unchanged.
        item = item.clone();
        item.setAmount(1);

        int slot = event.getRawSlot();
        // Raw slots 0–53 are the 6 × 9 chest, and higher numbers are the player's inventory. A raw
        // slot of 60, for example, adds the item.
        boolean upper = slot <= 53;
        if (upper) {
            //Clicked in the AutoSell inventory, the item is being removed
            playerAutoSellData.removeAutoSellItem(item);
        } else {
            //Clicked in the player inventory, the item is being added
            playerAutoSellData.addAutoSellItem(item);
        }
        // Redraws from the data, then cancels the click so the item is not picked up or moved.
        update();
        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof AutoSellHolder holder))
            return;
        if (holder != inventory)
            return;

        // Closing by any means drops the map entry and the listener. Without this, this GUI would
        // keep receiving every inventory event.
        openedInventories.remove(player);
        HandlerList.unregisterAll(this);
    }

    /**
     * Returns the live static map, not a copy.
     */
    public static Map<Player, AutoSellGUI> getOpenedInventories() {
        return openedInventories;
    }
}
