/*
 * Turns a placed bomb item into a tagged primed TNT entity with a countdown label, then runs the
 * bomb's own explosion once its fuse runs out. onPlace removes the placed block, spawns and tags
 * the TNT, and schedules three tasks: the explosion, a label update every 2 ticks, and a cleanup
 * at the same delay. The cleanup stops the label task, shows particles, removes the entity and
 * frees the player. The static throwers map lets each player have only one pending bomb.
 * onTntExplode cancels the vanilla blast of tagged TNT so it breaks no blocks.
 */
package net.zenvanor.vortexprisoncore.modules.bomb.listener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.api.bomb.BombsManager;
import net.zenvanor.vortexprisoncore.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexprisoncore.modules.bomb.BombImpl;
import net.zenvanor.vortexprisoncore.utils.Colors;
import net.zenvanor.vortexprisoncore.utils.Lang;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

@RegisterListener
public class BombsListener implements Listener {

    /**
     * Maps a player's UUID to when their pending bomb was placed; only the presence of a key is
     * ever checked. Keys are removed by the cleanup task or when the tier is missing.
     */
    private static final Map<UUID, Long> throwers = new HashMap<>();

    @Inject
    private BombsManager bombsManager;

    @Inject
    private VortexPrisonCore plugin;

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        Player player = e.getPlayer();
        ItemStack placedItem = e.getItemInHand();

        // A second bomb cannot be placed while the first is still counting down.
        if (throwers.containsKey(player.getUniqueId()) && bombsManager.isBomb(placedItem)) {
            Lang.send(player, "Bombs.Already Placed");
            e.setCancelled(true);
            return;
        }

        if (bombsManager.isBomb(placedItem)) {
            throwers.put(player.getUniqueId(), System.currentTimeMillis());

            Block placedBlock = e.getBlockPlaced();

            BombImpl bomb = (BombImpl) bombsManager.of(placedItem);
            if (bomb == null) {
                // Its tier is gone from the config: the bomb can't go off
                throwers.remove(player.getUniqueId());
                e.setCancelled(true);
                return;
            }
            // The placed block is cleared so that only the TNT entity stands for the bomb.
            placedBlock.setType(Material.AIR);

            TNTPrimed primedTnt = (TNTPrimed) placedBlock.getLocation().getWorld().spawnEntity(placedBlock.getLocation(), EntityType.TNT);
            // The fuse time is in seconds: for example, 3 seconds gives 60 ticks, which matches
            // the delays of the explosion and cleanup tasks.
            primedTnt.setFuseTicks(bomb.getFuseTime() * 20);

            PersistentDataContainer tntData = primedTnt.getPersistentDataContainer();
            // Marks this entity so that onTntExplode can tell it apart from ordinary TNT.
            tntData.set(VortexPrisonCore.BOMB_KEY, PersistentDataType.BYTE, (byte) 1);

            player.playSound(player.getLocation(), bomb.getDropSound().toLowerCase(), 0.8f, 1);

            Lang.send(e.getPlayer(), "Bombs.Placed");

            double time = bomb.getFuseTime();

            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                try {
                    // Explodes at the block's original location, not wherever the TNT entity has
                    // moved to.
                    bomb.explode(player, e.getBlockPlaced().getLocation());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }, bomb.getFuseTime() * 20L);

            // Counts label updates; each run lasts 2 ticks, so one count is 0.1 seconds.
            AtomicInteger ticks = new AtomicInteger(1);
            DecimalFormat df = new DecimalFormat("#.0");
            int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
                // The label updates only while the explosion task is still pending.
                if (Bukkit.getScheduler().getPendingTasks().contains(task)) {
                    // With a fuse of 3, the first run shows 3 - 0.1 = 2.9, then 2.8, and so on.
                    double displayTime = time - (ticks.get() / 10.0);
                    primedTnt.setCustomNameVisible(true);
                    // A value of 0.5 formats as ".5" and is shown as "0.5".
                    if (displayTime > .3 && displayTime < 1) {
                        // "#.0" drops the leading zero, so it is prepended here
                        primedTnt.customName(Colors.formatComponent("§60" + df.format(displayTime)));
                        ticks.getAndIncrement();
                    } else if (displayTime > .3){
                        primedTnt.customName(Colors.formatComponent("§6" + df.format(displayTime)));
                        ticks.getAndIncrement();
                    } else {
                        // At 0.3 seconds or less the count stops and the label stays on BOOM!.
                        primedTnt.customName(Colors.formatComponent("§c BOOM!"));
                    }
                }
            }, 2, 2);

            // Runs at the same delay as the explosion: it ends the countdown, shows the effects
            // and removes the entity.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Bukkit.getScheduler().cancelTask(id);
                Location location = primedTnt.getLocation();
                location.getWorld().spawnParticle(Particle.LAVA, location, 10, 0, 0, 0, 0.2);
                location.getWorld().spawnParticle(Particle.LAVA, location, 5, 0.2, 0.1, 0.2, 0.2);
                location.getWorld().spawnParticle(Particle.LAVA, location, 15, 0, 0.2, 0.2, 0.2);
                location.getWorld().spawnParticle(Particle.LAVA, location, 15, 0.3, 0.3, 0.1, 0.2);
                location.getWorld().spawnParticle(Particle.LAVA, location, 15, 0.1, 0.4, 0.3, 0.2);
                location.getWorld().spawnParticle(Particle.EXPLOSION, location, 1);

                primedTnt.remove();

                // Freeing the player's entry lets them place another bomb.
                throwers.remove(e.getPlayer().getUniqueId());
            }, bomb.getFuseTime() * 20L);
        }
    }

    @EventHandler
    public void onTntExplode(EntityExplodeEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof TNTPrimed && entity.getPersistentDataContainer().has(VortexPrisonCore.BOMB_KEY)) {
            // Clearing the block list and cancelling means the vanilla blast damages nothing; the
            // entity is removed so it cannot trigger again.
            event.blockList().clear();
            event.setCancelled(true);
            entity.remove();
        }
    }

    /**
     * Setters allow the dependencies to be set without injection.
     */
    public void setBombsManager(BombsManager bombsManager) {
        this.bombsManager = bombsManager;
    }

    public void setPlugin(VortexPrisonCore plugin) {
        this.plugin = plugin;
    }
}
