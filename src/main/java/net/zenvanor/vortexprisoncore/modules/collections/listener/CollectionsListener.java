/*
 * Credits items added to a player's inventory toward that player's collections. For each stack in
 * an InventoryItemAddEvent, it finds the matching collection entry through the collections
 * manager. It adds the stack amount to the player's collection data, asks the manager to check for
 * an unlock, and queues an async save.
 */
package net.zenvanor.vortexprisoncore.modules.collections.listener;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.collections.CollectionData;
import net.zenvanor.vortexprisoncore.api.collections.CollectionEntry;
import net.zenvanor.vortexprisoncore.api.events.InventoryItemAddEvent;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.database.DataHelper;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

@RegisterListener
public class CollectionsListener implements Listener {

    /**
     * Runs at HIGHEST priority and is skipped once another handler has cancelled the event, so
     * only additions that stand are counted.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onInventoryAddItem(InventoryItemAddEvent event) {
        Player player = event.getPlayer();
        for (ItemStack item : event.getItems()) {
            CollectionEntry entry = VortexPrisonCoreApi.getCollectionsManager().getCollection(item);
            // Stacks whose item has no collection entry are ignored.
            if (entry != null) {
                CollectionData collectionData = VortexPrisonCoreApi.getCollectionsManager().getPlayerCollection(player, entry.getId());
                if (collectionData != null) {
                    // The stack size is what gets counted, so a stack of 32 adds 32; the entry
                    // picks the alias from the material's enum name.
                    collectionData.addCollected(item.getAmount(), entry.getAlias(item.getType().name()));
                    // The unlock check comes after the increment so that it sees the new total.
                    VortexPrisonCoreApi.getCollectionsManager().checkCollectionUnlocked(player, collectionData);
                }
                DataHelper.saveCollectionAsync(player.getUniqueId(), collectionData);
            }
        }
    }

}
