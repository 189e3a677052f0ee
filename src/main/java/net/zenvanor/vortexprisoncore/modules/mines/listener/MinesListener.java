/*
 * Turns block clicks made with the tagged selector axe into mine region corners. A left click sets
 * the first corner and a right click sets the second. The corners are stored per player in
 * MineSelectionHandler, where the create subcommand reads them.
 */
package net.zenvanor.vortexprisoncore.modules.mines.listener;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.mines.selection.MineSelection;
import net.zenvanor.vortexprisoncore.modules.mines.selection.MineSelectionHandler;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

@RegisterListener
public class MinesListener implements Listener {

    @EventHandler
    public void onSelectorUse(PlayerInteractEvent event) {
        // Clicks on air carry no block and are ignored, so only clicks on blocks set corners.
        if (event.getClickedBlock() == null) return;
        ItemStack item = event.getItem();
        if (item == null) return;
        if (!item.hasItemMeta()) return;
        if (!item.getItemMeta().getPersistentDataContainer().has(VortexPrisonCore.MINE_SELECTOR_KEY, PersistentDataType.BYTE)) return;

        // Cancelling stops the axe's normal effect on the block. Any other action with the
        // selector on a block is cancelled too but records nothing.
        event.setCancelled(true);
        if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            MineSelection selection = MineSelectionHandler.getSelection(event.getPlayer().getUniqueId());
            // A player's first click creates the selection. Later clicks change the stored object,
            // and setSelection stores it in either case.
            if (selection == null) selection = new MineSelection();
            selection.setFirstPosition(event.getClickedBlock().getLocation());
            MineSelectionHandler.setSelection(event.getPlayer().getUniqueId(), selection);
            Lang.send(event.getPlayer(), "Mines.Selector First Position Set");
        } else if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            MineSelection selection = MineSelectionHandler.getSelection(event.getPlayer().getUniqueId());
            if (selection == null) selection = new MineSelection();
            selection.setSecondPosition(event.getClickedBlock().getLocation());
            MineSelectionHandler.setSelection(event.getPlayer().getUniqueId(), selection);
            Lang.send(event.getPlayer(), "Mines.Selector Second Position Set");
        }
    }

}
