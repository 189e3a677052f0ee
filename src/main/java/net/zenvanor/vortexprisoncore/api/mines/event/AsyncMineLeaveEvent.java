/*
 * A mine event carrying the player who left; passing true to MineEvent makes Bukkit treat it as
 * asynchronous.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.entity.Player;

public class AsyncMineLeaveEvent extends MineEvent {

    private final Player player;

    public AsyncMineLeaveEvent(Mine mine, Player player) {
        super(mine, true);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
