// Stand-in for the Paper API (org.bukkit.scheduler.BukkitScheduler): tasks run on the main thread's ticks, or on
// async threads started at their tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

/**
 * Keeps scheduled tasks in one locked list that heartbeat scans each tick: each due task gets its
 * next tick set a period ahead, one-shot tasks are dropped, and each runs on the calling thread
 * or, if async, on a daemon thread pool, while cancelled tasks are purged at the next heartbeat.
 * Unlike Bukkit, which throws when the plugin is null or disabled, this stub accepts any plugin,
 * null included.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });

    private class Task implements BukkitTask, Runnable {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long next;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.async = async;
            this.next = Bukkit.getCurrentTick() + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                StandInServer.get().log(Level.WARNING, "Plugin " + (plugin == null ? "-" : plugin.getName()) + " generated an exception while executing task " + id, e);
            }
        }
    }

    private Task add(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(plugin, runnable, delay, period, async);
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, 0, false);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, 0, false);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, 0, true);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), true);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), false).getTaskId();
    }

    public void cancelTask(int id) {
        getPendingTasks().stream().filter(task -> task.getTaskId() == id).forEach(BukkitTask::cancel);
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.stream().filter(task -> task.plugin == plugin).forEach(Task::cancel);
        }
    }

    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        add(plugin, future, 0, 0, false);
        return future;
    }

    /** Tasks waiting for their (next) run. */
    public List<BukkitTask> getPendingTasks() {
        synchronized (tasks) {
            return tasks.stream().filter(task -> !task.cancelled).map(task -> (BukkitTask) task).toList();
        }
    }

    /** Runs on the main thread each tick: starts the tasks that are due. */
    public void heartbeat(int tick) {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.next > tick) continue;
                due.add(task);
                task.next = tick + task.period;
            }
            tasks.removeIf(task -> task.period == 0 && due.contains(task));
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.async) async.execute(task);
            else task.run();
        }
    }

    public void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
