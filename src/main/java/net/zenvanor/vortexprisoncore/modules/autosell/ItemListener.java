/*
 * Intercepts items on their way into a player's inventory. For players with auto-sell turned on,
 * each item that the shop hook can price and that is on the player's list is sold right away.
 * Every other item stays in the event.
 */
package net.zenvanor.vortexprisoncore.modules.autosell;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.api.autosell.AutoSellManager;
import net.zenvanor.vortexprisoncore.api.database.PlayerData;
import net.zenvanor.vortexprisoncore.api.database.PlayerDataManager;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

@RegisterListener
public class ItemListener implements Listener {

    @Inject
    private AutoSellManager autoSellManager;

    @Inject
    private PlayerDataManager playerDataManager;

    @EventHandler
    public void onInventoryItemAdd(InventoryItemAddEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = playerDataManager.getPlayerData(player);
        if (playerData.isAutoSellEnabled()) {
            List<ItemStack> result = new ArrayList<>();
            // The event's list is treated as ItemStacks without a type check.
            List<ItemStack> items = (List<ItemStack>) event.getItems();
            for (ItemStack item : items) {
                // Both checks are needed: isSellable asks the shop hook, and canSell asks the
                // player's own list.
                if (autoSellManager.isSellable(item) && autoSellManager.getAutoSellData(player).canSell(item)) {
                    autoSellManager.sell(player, item);
                } else {
                    result.add(item);
                }
            }
            // Replacing the list keeps sold items out of the inventory. Players with auto-sell off
            // leave the event unchanged.
            event.setItems(result);
        }
    }

    /**
     * Setter for the injected manager.
     */
    public void setAutoSellManager(AutoSellManager autoSellManager) {
        this.autoSellManager = autoSellManager;
    }

    public void setPlayerDataManager(PlayerDataManager playerDataManager) {
        this.playerDataManager = playerDataManager;
    }
}
