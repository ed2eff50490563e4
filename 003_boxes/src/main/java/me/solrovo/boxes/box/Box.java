/*
 * Holds one loaded box: its name, configuration, block, centred location, hologram, animation type
 * and reward list, plus the state of its current opening. open closes the inventories of the
 * players recorded for the previous opening and picks the winning reward. It then submits a
 * BoxAnimation to this box's own cached thread pool and records the future both here and in the
 * manager's shared list. The work flag marks an opening in progress, and the hologram's visibility
 * is toggled with it.
 */
package me.solrovo.boxes.box;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.solrovo.api.hologram.Hologram;
import me.solrovo.boxes.BoxesLoader;
import me.solrovo.boxes.utils.BoxUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class Box {

    /**
     * True while an opening is in progress; it is only changed through setWork.
     */
    private boolean work;
    private Future<?> thread;

    private final String name;

    private final Object block;
    private final Location location;

    private final Hologram hologram;
    private final FileConfiguration file;

    /**
     * Names of players tied to the current opening, looked up with Bukkit.getPlayer when the next
     * opening starts.
     */
    private final Set<String> players;
    private final List<BoxReward> rewards;
    private final ExecutorService executorService;
    private final BoxAnimation.AnimationType animationType;

    public Box(String name, FileConfiguration file, Location location, Object block, Hologram hologram, BoxAnimation.AnimationType animationType, List<BoxReward> rewards) {
        this.thread = null;
        this.players = new HashSet<>();
        // Each box gets its own cached pool, so openings of different boxes never share threads.
        this.executorService = Executors.newCachedThreadPool();

        this.name = name;
        this.file = file;
        // Centre of the block
        this.location = location.clone().add(0.5, 0.5, 0.5);

        this.block = block;
        this.hologram = hologram;
        this.animationType = animationType;

        this.rewards = rewards;
    }

    /**
     * The hologram is shown publicly only while the box is idle: setWork(true) hides it and
     * setWork(false) shows it again.
     */
    public void setWork(boolean state) {
        this.work = state;
        this.hologram.setPublic(!state);
    }

    public void open(Player player) {
        // Iterates over a copy of the set, so the original can be cleared afterwards. Names from
        // the previous opening that are still online have their inventories closed.
        new HashSet<>(players).stream().map(Bukkit::getPlayer).filter(Objects::nonNull).filter(OfflinePlayer::isOnline).forEach(HumanEntity::closeInventory);
        this.players.clear();

        // getWinItem yields null when no reward can be picked; the exception is thrown after the
        // players set has already been cleared but before the box is marked as working.
        final BoxReward winReward = BoxUtil.getWinItem(this.rewards);

        if (winReward == null) {
            throw new RuntimeException("Rewards in box " + this.name + " all chances > or < 100%");
        }

        // The future is stored so the running animation can be reached through getThread or the
        // manager's list.
        this.thread = this.executorService.submit(new BoxAnimation(this, winReward, player));
        BoxesLoader.getPlugin().getBoxesManager().getThreads().add(this.thread);

        // The box is marked as working only after the animation has been submitted.
        this.setWork(true);
    }

    public String getName() {
        return this.name;
    }

    public boolean isWork() {
        return this.work;
    }

    public Future<?> getThread() {
        return this.thread;
    }

    public FileConfiguration getFile() {
        return this.file;
    }

    public Location getLocation() {
        return this.location;
    }

    public Object getBlock() {
        return this.block;
    }

    public Hologram getHologram() {
        return this.hologram;
    }

    public List<BoxReward> getRewards() {
        return this.rewards;
    }

    public BoxAnimation.AnimationType getAnimationType() {
        return this.animationType;
    }

    /**
     * Returns the live set, which open reads and clears at the start of each opening.
     */
    public Set<String> getPlayers() {
        return this.players;
    }

    public ExecutorService getExecutorService() {
        return this.executorService;
    }
}
