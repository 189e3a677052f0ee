/*
 * Stores a leaderboard placement together with the time, in milliseconds, when the object was
 * created.
 */
package net.zenvanor.vortexprisoncore.modules.economy.cache;

import lombok.Getter;

public class EconomyPlacementCache {

    @Getter
    private final int placement;
    @Getter
    private long lastUpdate = System.currentTimeMillis();

    public EconomyPlacementCache(int placement) {
        this.placement = placement;
    }
}
