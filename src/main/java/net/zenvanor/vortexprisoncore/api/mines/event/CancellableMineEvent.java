/*
 * Adds a cancel flag to MineEvent through Bukkit's Cancellable; the flag starts false and changes
 * only through setCancelled, which subclasses may widen.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.event.Cancellable;

public class CancellableMineEvent extends MineEvent implements Cancellable {

    private boolean cancelled;

    public CancellableMineEvent(Mine mine) {
        super(mine);
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
