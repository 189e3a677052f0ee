/*
 * Wraps a Bukkit block place inside a mine, reading the player from the wrapped event; cancelling
 * sets this event's flag, then the wrapped event's.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;

public class MineBlockPlaceEvent extends CancellableMineEvent {

    private final BlockPlaceEvent event;

    public MineBlockPlaceEvent(Mine mine, BlockPlaceEvent event) {
        super(mine);
        this.event = event;
    }

    public BlockPlaceEvent getEvent() {
        return event;
    }

    public Player getPlayer() {
        return event.getPlayer();
    }

    /**
     * Returns the material of the item in the placing hand, not the placed Block, so no location
     * comes with it.
     */
    public Material getBlock() {
        return event.getItemInHand().getType();
    }

    @Override
    public void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        this.event.setCancelled(cancel);
    }

}
