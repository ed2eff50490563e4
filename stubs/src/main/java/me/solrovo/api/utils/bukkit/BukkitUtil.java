// Stand-in for the library's BukkitUtil: tasks on the server's scheduler, owned by the plug-in
// whose code the task is.
package me.solrovo.api.utils.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitUtil {
    private BukkitUtil() {
    }

    public static void runTask(Runnable task) {
        Bukkit.getScheduler().runTask(JavaPlugin.getProvidingPlugin(task.getClass()), task);
    }

    public static void runTaskLaterAsync(long delay, Runnable task) {
        Bukkit.getScheduler().runTaskLaterAsynchronously(JavaPlugin.getProvidingPlugin(task.getClass()), task, delay);
    }
}
