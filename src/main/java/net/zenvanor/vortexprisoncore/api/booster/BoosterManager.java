/*
 * Declares access to active boosters, globally and per player UUID, and to configured entries. It
 * also covers adding a booster, which reports a boolean, removing one, and applying economy
 * boosters to a player's BigDecimal value.
 */
package net.zenvanor.vortexprisoncore.api.booster;

import java.math.BigDecimal;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface BoosterManager {

    Set<ActiveBooster> getPlayerBooster(UUID uuid);
    Set<ActiveBooster> getActiveBoosters();
    Set<BoosterEntry> getBoosters();

    boolean addBooster(ActiveBooster activeBooster);
    void removeBooster(ActiveBooster booster);

    BigDecimal applyEconomyBoosters(Player player, BigDecimal value);
}
