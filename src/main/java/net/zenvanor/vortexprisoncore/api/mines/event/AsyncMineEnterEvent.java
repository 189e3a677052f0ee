/*
 * Carries a mine and the player entering it; the constructor passes the mine with true to
 * MineEvent and keeps the player for getPlayer.
 */
package net.zenvanor.vortexprisoncore.api.mines.event;

import net.zenvanor.vortexprisoncore.api.mines.Mine;

import org.bukkit.entity.Player;

public class AsyncMineEnterEvent extends MineEvent {

    private final Player player;

    public AsyncMineEnterEvent(Mine mine, Player player) {
        super(mine, true);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
