/*
 * Pays token currency when a player breaks a block inside a mine. It looks up the mine's MineEntry
 * through the token manager, then the chance entry for the broken block's material, rolls it, and
 * credits the player's "token" economy by the rolled amount. It runs at HIGHEST priority and
 * ignores cancelled events.
 */
package net.zenvanor.vortexprisoncore.modules.tokens;

import java.math.BigDecimal;
import java.util.Random;

import net.zenvanor.vortexprisoncore.api.VortexPrisonCoreApi;
import net.zenvanor.vortexprisoncore.api.mines.event.MineBlockBreakEvent;
import net.zenvanor.vortexprisoncore.api.tokens.MineEntry;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

@RegisterListener
public class TokensListener implements Listener
{

    private static final Random RANDOM = new Random();

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockBreak(MineBlockBreakEvent event) {
        Player player = event.getBlockBreakEvent().getPlayer();
        Block blockBroken = event.getBlockBreakEvent().getBlock();
        MineEntry mineEntry = VortexPrisonCoreApi.getTokenManager().getMineEntry(event.getMine().getName());
        // A mine without a token entry pays nothing.
        if(mineEntry == null) return;
        // The key is the Material enum name, for example "DIAMOND_ORE", so config keys must match
        // that spelling.
        MineEntry.ChanceEntry chanceEntry = mineEntry.getChanceEntry(blockBroken.getType().name());
        if(chanceEntry == null) return;
        int tokensRolled = chanceEntry.roll();
        // Rolls of zero or below end here, so the balance is only ever raised.
        if(tokensRolled <= 0) return;
        VortexPrisonCoreApi.getEconomyManager().getEconomy("token", player).addBalance(BigDecimal.valueOf(tokensRolled), true);
    }

}
