/*
 * Wraps a Bukkit block break inside a mine, reading the player and block straight from the wrapped
 * event. Cancelling sets the wrapped event's flag and then this event's own, so isCancelled and
 * the Bukkit event always agree.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

public class MineBlockBreakEvent extends CancellableMineEvent {

    private final BlockBreakEvent event;

    public MineBlockBreakEvent(Mine mine, BlockBreakEvent event) {
        super(mine);
        this.event = event;
    }

    public BlockBreakEvent getBlockBreakEvent() {
        return event;
    }

    public Player getPlayer() {
        return event.getPlayer();
    }

    public Block getBlock() {
        return event.getBlock();
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.event.setCancelled(cancel);
        super.setCancelled(cancel);
    }
}
