// Stand-in for Bukkit's BukkitTask: a task of the stand-in scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's, this has no getTaskId, getOwner or isSync.
 */
public class BukkitTask {
    final Plugin plugin;
    final Runnable task;
    final boolean async;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable task, boolean async, long nextTick, long period) {
        this.plugin = plugin;
        this.task = task;
        this.async = async;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
