/*
 * Base Bukkit event for all mine events, holding the mine each one concerns.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class MineEvent extends Event {

    /**
     * The subclasses shown declare no handler list of their own, so their listeners are kept in
     * this one static list, reached both through getHandlerList and getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Mine mine;

    public MineEvent(Mine mine) {
        this.mine = mine;
    }

    public MineEvent(Mine mine, boolean async) {
        super(async);
        this.mine = mine;
    }

    public Mine getMine() {
        return mine;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }
}
