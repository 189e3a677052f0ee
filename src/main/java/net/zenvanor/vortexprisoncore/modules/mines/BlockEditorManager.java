/*
 * Runs block fill tasks and spreads their block changes across ticks. Queued tasks wait in a
 * concurrent queue. A repeating async timer, started from the constructor, polls a task into
 * currentTask only when none is running, fires its onStart callback and hands it to processTask.
 * processTask places up to maxBlocksPerTick blocks per pass, each through a main-thread call, and
 * stores the progress on the task. It then reschedules itself one tick later until the total is
 * reached, when finishTask runs onFinish and frees currentTask for the next poll. runTask skips
 * the queue and starts a task immediately.
 */
package net.zenvanor.vortexprisoncore.modules.mines;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexprisoncore.VortexPrisonCore;
import net.zenvanor.vortexprisoncore.config.Config;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

@Component
public class BlockEditorManager {

    private final Queue<BlockFillTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set from the timer thread and cleared in finishTask, which may run on another thread. It
     * gates the queue so queued tasks run one at a time.
     */
    private volatile BlockFillTask currentTask = null;

    private final VortexPrisonCore plugin;

    private final long maxBlocksPerTick;

    private final boolean debugRefillTime;

    public BlockEditorManager(VortexPrisonCore plugin) {
        this.plugin = plugin;
        // Read once here, so later config changes do not affect this instance. The default is 100
        // blocks per pass.
        this.maxBlocksPerTick = Config.getMinesConfig().getInt("Settings.Max Blocks Per Tick", 100);
        this.debugRefillTime = Config.getMinesConfig().getBoolean("Settings.Debug Refill Time", false);
        initScheduler(plugin);
    }

    /**
     * Starts the task at once without touching the queue or currentTask, so the timer may start a
     * queued task in parallel with it.
     */
    public void runTask(BlockFillTask task) {
        task.setStartTime(System.currentTimeMillis());
        task.setStartTickTime(Bukkit.getCurrentTick());
        Consumer<Void> onStart = task.getOnStart();
        if (onStart != null) onStart.accept(null);
        processTask(task);
    }

    /**
     * Asynchronous task queuing
     * @param task to queue
     */
    public void queueTask(BlockFillTask task) {
        taskQueue.add(task);
    }

    /**
     * Callbacks are only set when non-null, so a callback already on the task survives a null
     * argument.
     */
    public void queueTaskWithStart(BlockFillTask task, Consumer<Void> onStart) {
        if (onStart != null) task.setOnStart(onStart);
        taskQueue.add(task);
    }

    public void queueTaskWithFinish(BlockFillTask task, Consumer<Void> onFinish) {
        if (onFinish != null) task.setOnFinish(onFinish);
        taskQueue.add(task);
    }

    public void queueTask(BlockFillTask task, Consumer<Void> onStart, Consumer<Void> onFinish) {
        if (onStart != null) task.setOnStart(onStart);
        if (onFinish != null) task.setOnFinish(onFinish);
        taskQueue.add(task);
    }

    public void initScheduler(JavaPlugin plugin) {
        // The interval is in ticks (default 20), and the zero delay makes the first poll
        // immediate. A new task is polled only after finishTask clears currentTask.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (currentTask == null) {
                currentTask = taskQueue.poll();
                if (currentTask != null) startTask(currentTask);
            }
        }, 0L, Config.getMinesConfig().getInt("Settings.Refill Task Interval", 20));
    }

    private void startTask(BlockFillTask task) {
        task.setStartTime(System.currentTimeMillis());
        task.setStartTickTime(Bukkit.getCurrentTick());
        Consumer<Void> onStart = task.getOnStart();
        if (onStart != null) onStart.accept(null);
        processTask(task);
    }

    private void processTask(BlockFillTask task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            long totalBlocksProcessed = task.getTotalBlocksProcessed();
            long totalBlocks = task.getTotalBlocks();

            // Each pass stops after maxBlocksPerTick blocks or when the running total reaches
            // getTotalBlocks. For example, 250 blocks with the default 100 take three passes of
            // 100, 100 and 50.
            for (int blocksProcessedThisChunk = 0; blocksProcessedThisChunk < maxBlocksPerTick && totalBlocksProcessed < totalBlocks; blocksProcessedThisChunk++, totalBlocksProcessed++) {
                BlockVector3 blockPos = task.getNextBlock();
                String blockType = task.getNextMaterial();

                // A null position or material ends this pass early. The count then stays below the
                // total, so another pass follows one tick later.
                if (blockPos == null || blockType == null) break;

                Location loc = new Location(task.getWorld(), blockPos.getX(), blockPos.getY(), blockPos.getZ());

                // Block changes are applied on the main thread
                Bukkit.getScheduler().callSyncMethod(plugin, () -> {
                    // The name is resolved with Material.getMaterial. The false argument turns off
                    // physics updates, so neighbouring blocks do not react while the fill runs.
                    loc.getBlock().setType(Material.getMaterial(blockType), false);
                    return null;
                });
            }

            // Update the processed block count
            task.setTotalBlocksProcessed(totalBlocksProcessed);

            if (totalBlocksProcessed >= totalBlocks) {
                finishTask(task);
            } else {
                // Queue the next chunk of blocks
                Bukkit.getScheduler().runTaskLater(plugin, () -> processTask(task), 1L);
            }
        });
    }

    private void finishTask(BlockFillTask task) {
        Consumer<Void> onFinish = task.getOnFinish();
        if (onFinish != null) onFinish.accept(null);
        // The gate is cleared only if this is the task the timer started, so a task launched
        // through runTask does not release the next queued one.
        if (currentTask == task) currentTask = null;
        if (debugRefillTime) System.out.println("Mine refill task completed in " + (System.currentTimeMillis() - task.getStartTime()) + "ms and " + (Bukkit.getCurrentTick() - task.getStartTickTime()) + " ticks");
    }
}
