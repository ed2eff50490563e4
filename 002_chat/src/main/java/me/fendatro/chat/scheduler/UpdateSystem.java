/*
 * Counts played seconds for queued players once a second on an asynchronous timer and shows
 * progress in the action bar. addPlayer queues only players still under the configured playTime
 * and starts the timer when the queue was empty; onTick stops the timer once the queue is empty. A
 * player who reaches playTime or has no Player set is removed and saved.
 */
package me.fendatro.chat.scheduler;

import java.util.LinkedList;
import java.util.List;

import me.fendatro.chat.ChatPlugin;
import me.fendatro.chat.struct.ChatPlayer;
import me.fendatro.chat.util.Util;
import me.solrovo.api.utils.messaging.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class UpdateSystem {

    private final ChatPlugin chatPlugin;

    private final List<ChatPlayer> updateList = new LinkedList<>();

    private BukkitTask task;

    public UpdateSystem(ChatPlugin chatPlugin) {
        this.chatPlugin = chatPlugin;
    }

    public void start() {
        if(task != null && !task.isCancelled()) return;

        // Zero delay and a 20-tick period, so it runs once a second at the normal tick rate.
        task = Bukkit.getScheduler().runTaskTimerAsynchronously(chatPlugin, this::onTick, 0L, 20L);
    }

    public void stop() {
        if(task != null) {
            if(!task.isCancelled()) {
                task.cancel();
            }

            task = null;
        }
    }

    // onTick runs on the async timer and addPlayer on the main thread, so both hold the lock.
    public synchronized void onTick() {
        if(updateList.size() == 0) {
            stop();
            return;
        }

        // Iterates a copy so entries can be removed from updateList inside the loop. With playTime
        // 300, a tick at 298 makes 299 and shows 1 second left; the next tick makes 300, shows the
        // finish message, then removes and saves the player.
        new LinkedList<>(updateList).forEach(chatPlayer -> {
            Player player = chatPlayer.getPlayer();

            if(player != null && chatPlayer.addSecond() < getPlayTime()) {
                player.sendActionBar(Util.setPlaceholder(player, Lang.getMessage("CHAT_PLAY_ACTIONBAR", Util.formatSeconds((int)getPlayTime() - chatPlayer.getPlayedSeconds().intValue()))));
                return;
            } else if(player != null) {
                player.sendActionBar(Util.setPlaceholder(player, Lang.getMessage("CHAT_PLAY_ACTIONBAR_FINISH")));
            }

            updateList.remove(chatPlayer);
            chatPlugin.getDatabaseManager().save(chatPlayer);
        });
    }

    public synchronized void addPlayer(ChatPlayer chatPlayer) {
        if(chatPlayer != null && chatPlayer.getPlayedSeconds() < getPlayTime()) {
            if(updateList.size() == 0)start();
            updateList.add(chatPlayer);
        }
    }

    private long getPlayTime() {
        return chatPlugin.getConfig().getLong("playTime");
    }
}
