/*
 * Declares what a mine exposes: its identity, bounds, broken and total block counts, refill type
 * and timing, block mix and current players. shouldRefill reports whether a refill is due and
 * refill performs one.
 */
package net.zenvanor.vortexprisoncore.api.mines;

import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public interface Mine {

    String getId();
    String getName();

    long getBrokenBlocks();
    long getTotalBlocks();

    void setBrokenBlocks(long brokenBlocks);
    void incrementBrokenBlocks();

    RefillType getRefillType();

    Bounds getBounds();

    /**
     * Annotated never to return null, so callers can iterate without a null check.
     */
    @NotNull
    List<Player> getPlayers();

    Map<String, Double> getBlocks();

    void refill();

    /**
     * If true, the mine should be refilled.
     */
    boolean shouldRefill();

    List<String> generateMineFill(long limit);

    void resetStats();

    long getRefillTime();
}
