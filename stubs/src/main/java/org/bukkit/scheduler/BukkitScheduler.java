// Stand-in for Bukkit's scheduler: tasks counted in ticks of the stand-in server's main thread;
// sync tasks run on it, async tasks on other threads.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, false, delay, period); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, -1); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, -1); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, period); }

    private BukkitTask add(Plugin plugin, Runnable task, boolean async, long delay, long period) {
        // This throws IllegalStateException, where Bukkit throws IllegalPluginAccessException with
        // this message, so code catching that type won't see it here.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        BukkitTask bukkitTask = new BukkitTask(plugin, task, async, tick + Math.max(delay, 1), period);
        tasks.add(bukkitTask);
        return bukkitTask;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(BukkitTask::cancel);
    }

    /** One tick of the main thread: runs the tasks that are due. */
    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            if (!task.isCancelled() && task.nextTick <= tick) {
                if (task.period < 0) task.cancel();
                else task.nextTick = tick + Math.max(task.period, 1);
                if (task.async) async.submit(() -> run(task));
                else run(task);
            }
            if (task.isCancelled()) tasks.remove(task);
        }
    }

    private static void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void shutdown() {
        tasks.forEach(BukkitTask::cancel);
        async.shutdownNow();
    }
}
