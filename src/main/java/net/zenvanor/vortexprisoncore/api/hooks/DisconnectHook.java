package net.zenvanor.vortexprisoncore.api.hooks;

import org.bukkit.entity.Player;

/**
 * Hook for running code when a player disconnects.
 */
public interface DisconnectHook {

    /**
     * This method is triggered when a player disconnects from the server.
     *
     * @param player The {@link Player} who left the server.
     */
    void onDisconnect(Player player);
}
