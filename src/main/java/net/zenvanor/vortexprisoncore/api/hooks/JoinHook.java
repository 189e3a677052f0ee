package net.zenvanor.vortexprisoncore.api.hooks;

import org.bukkit.entity.Player;

/**
 * Hook for running code when a player joins.
 */
public interface JoinHook {

    /**
     * This method is triggered when a player joins the server.
     *
     * @param player The {@link Player} joining the server.
     */
    void onJoin(Player player);
}
