/*
 * For each uncancelled mine block break, passes the mine name and the player to
 * TreasureManager.runTreasures on an async task. This keeps treasure rolls and cooldown saves off
 * the main thread, while TreasureEntry schedules its commands back onto that thread.
 */
package net.zenvanor.vortexprisoncore.modules.treasures.listener;

import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.mines.event.MineBlockBreakEvent;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.treasures.TreasureManager;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

@RegisterListener
public class CataMineListener implements Listener  {

    @EventHandler(ignoreCancelled = true)
    public void onMineEvent(MineBlockBreakEvent event) {
        Bukkit.getScheduler().runTaskAsynchronously(VortexPrisonCore.getInstance(), () -> {
            TreasureManager.runTreasures(event.getMine().getName(), event.getBlockBreakEvent().getPlayer());
        });
    }

}
