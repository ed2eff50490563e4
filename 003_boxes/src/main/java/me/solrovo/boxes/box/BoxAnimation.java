/*
 * Runs one box-opening animation and then grants the winning reward. run picks a branch from the
 * box's animation type. WHEEL draws a spark spiral, opens the chest, then spins reward holograms
 * on a coloured particle ring until the winner's hologram stops at the top. CONUS lifts a random
 * head along a tightening spiral, flicks a few reward holograms out to it and shows the winner
 * there. run blocks for seconds at a time through Thread.sleep, so calling it on the server thread
 * would stall the server. Both branches end by clearing the box's work flag and removing its
 * thread from the manager's list, and onReward hands the reward's actions and the history update
 * to the Bukkit scheduler.
 */
package me.solrovo.boxes.box;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.solrovo.api.AkyloffAPI;
import me.solrovo.api.effect.ParticleEffect;
import me.solrovo.api.entity.depend.PacketObject;
import me.solrovo.api.hologram.Hologram;
import me.solrovo.api.utils.bukkit.BukkitUtil;
import me.solrovo.api.utils.bukkit.LocationUtil;
import me.solrovo.api.utils.bukkit.SoundUtil;
import me.solrovo.api.utils.bukkit.TitleUtil;
import me.solrovo.boxes.BoxesLoader;
import me.solrovo.packetlib.nms.NmsAPI;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * The winning reward arrives through the constructor and is fixed before run starts; the animation
 * only reveals it.
 */
public class BoxAnimation implements Runnable {

    private final Box box;
    private final BoxReward winReward;
    private final Player player;
    /**
     * Used by CONUS to pick the head it shows and the number of decoy holograms.
     */
    private final Random random = new Random();

    public BoxAnimation(Box box, BoxReward winReward, Player player) {
        this.box = box;
        this.winReward = winReward;
        this.player = player;
    }

    @Override
    public void run() {
        if (box.getAnimationType() == AnimationType.WHEEL) {
            try {
                {
                    // The rest of this frame's state. ticks paces the hearts and clicks, and
                    // ticksNow counts wheel steps. rotationTick is the slowdown deadline, where -1
                    // means it is not yet set. rotationOffset is the hologram angle in degrees and
                    // ringRotation is the particle ring angle in degrees.
                    double progress = 0.0D;
                    int ticks = 0, ticksNow = 0, rotationTick = -1, rotationOffset = 0, ringRotation = 0, yTicks = 0;

                    boolean rotateEnded = false, progressEnded = true;

                    Location perfectPlaceHolo = box.getLocation().clone().subtract(0.0D, 1.0D, 0.0D);
                    Location start = box.getLocation().clone().subtract(0.0D, 1.0D, 0.0D);
                    Location heartsLoc = box.getLocation().clone().add(0.0D, 1.75D, 0.0D);
                    // perfectPlaceHolo and start are both one block below the box. finish is the
                    // top of the wheel (0.75 + 1.5 above perfectPlaceHolo), 1.25 above the box, and
                    // heartsLoc is 1.75 above it.
                    Location finish = perfectPlaceHolo.clone().add(0.0D, 2.25D, 0.0D);

                    Hologram winnerHologram = null;
                    List<Hologram> holograms = new ArrayList<>();

                    // Spiral of sparks narrowing upwards before the chest opens
                    while (progressEnded) {
                        // Each pass takes 50 ms and adds π/16 to progress, so the spiral needs
                        // about 64 passes, roughly 3.2 s, to reach 4π.
                        Thread.sleep(50L);

                        progress += Math.PI / 16.0D;

                        // j takes the values 0 to 6, which gives seven arms per frame. The radius
                        // 0.2·(4π − progress) shrinks from about 2.47 to 0 while the height
                        // 0.2·progress climbs to about 2.5 blocks, so the sparks trace a cone.
                        for (double j = 0.0D; j <= 2 * Math.PI; j += 1.0D) {
                            double x = 0.2D * (4 * Math.PI - progress) * Math.cos(progress + j);
                            double y = 0.2D * progress;
                            double z = 0.2D * (4 * Math.PI - progress) * Math.sin(progress + j);

                            // start is shifted and then shifted back in place, so it returns to
                            // its base after every spark; without the subtract the spiral would
                            // drift.
                            start.add(x, y, z);
                            AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.FIREWORKS_SPARK, start);
                            start.subtract(x, y, z);

                            // The end test sits inside the arm loop, so the last frame sends a
                            // single spark before the lid opens and both loops stop.
                            if (progress >= 4 * Math.PI) {
                                progressEnded = false;
                                {
                                    if (box.getBlock() instanceof Block) {
                                        NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), true);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // Loops every 50 ms until the work flag is cleared. After the winner stops,
                    // that happens 60 ticks later.
                    while (box.isWork()) {
                        Thread.sleep(50L);

                        // The first trigger comes on the sixth pass, then every fifth pass (250
                        // ms). It emits hearts each time and adds a click while the wheel still
                        // turns. Passes that spawn a hologram skip ticks++ through continue.
                        if (ticks == 5) {
                            AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.HEART, heartsLoc);

                            if (!rotateEnded) {
                                SoundUtil.play(box.getLocation(), Sound.UI_BUTTON_CLICK);
                            }
                            ticks = 0;
                        }
                        if (rotationTick == -2) {
                            rotationTick = ticksNow + 1;
                        }

                        int colorIndex = 0;

                        // ringRotation grows 5° per pass, so the coloured ring completes a turn
                        // every 72 passes, about 3.6 s.
                        double theta = Math.toRadians(ringRotation % 360);

                        // 16 steps of π/4 go round the circle twice. j and j + 2π share a position
                        // and a colour (colorIndex cycles red, yellow, green, aqua), so each of the
                        // 8 spots gets two particles.
                        for (double j = 0.0D; j < 4 * Math.PI; j += Math.PI / 4) {

                            if (colorIndex >= 4) {
                                colorIndex = 0;
                            }

                            double angle = j + theta;

                            double dx, dy;

                            dx = Math.cos(angle);
                            dy = Math.sin(angle);

                            Color color = Color.RED;

                            if (colorIndex == 1) {
                                color = Color.YELLOW;
                            }
                            if (colorIndex == 2) {
                                color = Color.fromRGB(0, 253, 0);
                            }
                            if (colorIndex == 3) {
                                color = Color.AQUA;
                            }

                            Location blockLoc = box.getLocation().clone();

                            // The fifth ';'-separated field of settings.location picks the plane.
                            // "X" puts the ring in the x-y plane and any other value in the z-y
                            // plane, radius 1.5 around the box.
                            if (box.getFile().getString("settings.location").split(";")[4].equalsIgnoreCase("X")) {
                                blockLoc.add(dx * 1.5D, dy * 1.5D, 0.0D);
                            } else {
                                blockLoc.add(0.0D, dy * 1.5D, dx * 1.5D);
                            }

                            AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.REDSTONE, color.getRed(), color.getGreen(), color.getBlue(), blockLoc, 30.0D);
                            colorIndex++;
                        }
                        {
                            ringRotation += 5;

                            // Spawn the next reward hologram once the wheel has turned far enough for it
                            if (!rotateEnded && holograms.size() < box.getRewards().size()
                                    && Math.toRadians(rotationOffset) >= 2.0D * Math.PI / box.getRewards().size() * holograms.size()) {
                                // Holograms spawn when rotationOffset reaches k·360/n degrees.
                                // With 4 rewards that is 0°, 90°, 180° and 270°, and the first
                                // spawns on the first pass. A new hologram sits at
                                // perfectPlaceHolo until the next pass, because continue skips the
                                // positioning loop, the offset step and ticks++.
                                Hologram hologram = AkyloffAPI.getHologramAPI().createHologram(BoxesLoader.getPlugin(), perfectPlaceHolo);

                                hologram.addTextLine(box.getRewards().get(holograms.size()).getName());
                                hologram.addDropLine(false, box.getRewards().get(holograms.size()).getIcon());
                                hologram.setPublic(true);

                                // winnerHologram is set only if winReward equals one of the
                                // rewards, and the stop check below dereferences it.
                                if (box.getRewards().get(holograms.size()).equals(winReward)) {
                                    winnerHologram = hologram;
                                }
                                holograms.add(hologram);
                                continue;
                            }
                            if (!rotateEnded) {
                                int at = 0;

                                // Reward k sits at angle k·2π/n + a0, so the holograms stay evenly
                                // spaced as the offset grows.
                                double a0 = Math.toRadians(rotationOffset % 360);

                                for (double i0 = 0.0D; i0 < 2 * Math.PI; i0 += 2 * Math.PI / box.getRewards().size()) {

                                    // Stops at the holograms spawned so far, and also at an extra
                                    // pass that the floating-point step can produce.
                                    if (at >= holograms.size()) {
                                        break;
                                    }

                                    double holoAngle = i0 + a0;

                                    double x0 = Math.cos(holoAngle);
                                    double z0 = Math.sin(holoAngle);

                                    Hologram holo = holograms.get(at++);

                                    Location holoLoc = perfectPlaceHolo.clone();

                                    if (box.getFile().getString("settings.location").split(";")[4].equalsIgnoreCase("X")) {
                                        // The ring centre is 0.75 above perfectPlaceHolo with
                                        // radius 1.5. At angle π/2 the height is 0.75 + 1.5 = 2.25
                                        // and the horizontal offset is 0, which is exactly finish,
                                        // the point the winner has to reach.
                                        holoLoc.add(x0 * 1.5D, 0.75D + z0 * 1.5D, 0.0D);
                                    } else {
                                        holoLoc.add(0.0D, 0.75D + z0 * 1.5D, x0 * 1.5D);
                                    }
                                    holo.onTeleport(holoLoc);
                                }
                                {
                                    double multiply = 1.0D;

                                    // Slow the wheel down and stop once the winning reward reaches the top
                                    if (holograms.size() == box.getRewards().size()) {
                                        if (rotationTick == -1) {
                                            // The first pass with every hologram present sets a
                                            // deadline 100 passes (5 s) ahead.
                                            rotationTick = ticksNow + 100;
                                        }
                                        if (ticksNow >= rotationTick) {
                                            // The stop test runs only once the deadline has
                                            // passed, and then on every pass. It checks the
                                            // winner's hologram against finish with a 0.05
                                            // tolerance.
                                            if (winnerHologram.getLocation().distance(finish) <= 0.05D) {
                                                rotateEnded = true;
                                                
                                                SoundUtil.play(box.getLocation(), Sound.ENTITY_PLAYER_LEVELUP);
                                                
                                                // onReward is routed through runTask.
                                                // box.setWork(false) 60 ticks later ends the loop;
                                                // until then the ring keeps drawing while the
                                                // holograms stay still.
                                                BukkitUtil.runTask(this::onReward);
                                                BukkitUtil.runTaskLaterAsync(60L, () -> box.setWork(false));
                                            }
                                            // Pushing the deadline one pass ahead holds count at 1
                                            // after it expires, so the wheel crawls until the
                                            // winner lines up.
                                            rotationTick = ticksNow + 1;
                                        }
                                        int count = rotationTick - ticksNow;
                                        double percent = count / 20.0D;
                                        // Speed eases with the remaining count. On the first
                                        // deadline pass, count is 100, giving 0.2 + 5/10 = 0.7, so
                                        // (int)7 = 7° per pass. At count 50 the factor is 0.45,
                                        // giving 4°. After expiry, count 1 gives 0.205, which is
                                        // 2°. Before every hologram exists the factor stays 1,
                                        // which is 10° per pass.
                                        multiply = 0.2D + percent / 10.0D;
                                    }
                                    rotationOffset += (int) (10.0D * multiply);
                                    ++ticksNow;
                                }
                            }
                        }
                        ticks++;
                    }
                    {
                        // Teardown after the loop removes the reward holograms, closes the lid,
                        // shows the box's own hologram again and drops this box's thread from the
                        // manager.
                        holograms.forEach(PacketObject::remove);
                        holograms.clear();

                        if (box.getBlock() instanceof Block) {
                            NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), false);
                        }
                        
                        box.getHologram().setPublic(true);

                        BoxesLoader.getPlugin().getBoxesManager().getThreads().remove(box.getThread());
                        box.setWork(false);
                    }
                }
            } catch (InterruptedException exception) {
                // An interrupt ends the wheel early; this handler only closes the chest lid.
                if (box.getBlock() instanceof Block) {
                    NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), false);
                }
            }
        } else if (box.getAnimationType() == AnimationType.CONUS) {
            try {
                {
                    // The timeline is 200 ms, then the lid opens, then 800 ms pass before the head
                    // appears at the box location.
                    Thread.sleep(200);

                    if (box.getBlock() instanceof Block) {
                        NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), true);
                    }
                    Thread.sleep(800);

                    Location location = box.getLocation().clone(); {
                        Hologram chestHologram = AkyloffAPI.getHologramAPI().createHologram(BoxesLoader.getPlugin(), location);

                        // The head is picked at random from the manager's list; an empty list
                        // makes nextInt(0) throw.
                        chestHologram.addBigItemLine(false, BoxesLoader.getPlugin().getBoxesManager().getHeads().get(random.nextInt(BoxesLoader.getPlugin().getBoxesManager().getHeads().size())));
                        chestHologram.setPublic(true);

                        SoundUtil.play(location, Sound.ENTITY_FIREWORK_LAUNCH);

                        Thread.sleep(200L); {
                            // Each 7 ms step shrinks the radius by 0.007 and raises the head by
                            // 0.005. Going from 2.0 to below 0.05 takes about 279 steps, roughly 2
                            // s, and lifts the head about 1.4 blocks.
                            double radius = 2.0D, radiusStep = 0.007, yChange = 0.005D; int steps = 20; int nowPosition = 50;

                            // Index 50 here and nowPosition % 100 below require the circle list to
                            // hold at least 100 points.
                            List<Location> circle = LocationUtil.getCircleSide(location, radius);

                            // This is the vector from the head to circle point 50. Twenty 15 ms
                            // steps slide the head out to that point, with Y held at the box's
                            // level.
                            Vector dist = circle.get(nowPosition).subtract(chestHologram.getLocation()).toVector();

                            for (int i = 1; i <= steps; i++) {
                                Location to = location.clone().add(dist.clone().multiply(i / (double) steps));

                                to.setY(location.getY());

                                chestHologram.onTeleport(to);
                                Thread.sleep(15L);
                            }
                            double nowY = location.getY();

                            // Rising spiral with a shrinking radius
                            while (radius >= 0.05D) {
                                circle = LocationUtil.getCircleSide(location, radius);

                                // The index advances one point per step, so the head orbits while
                                // the circle tightens.
                                Location circleLocation = circle.get(nowPosition++ % 100);
                                circleLocation.setY(nowY);

                                chestHologram.onTeleport(circleLocation);

                                AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.FIREWORKS_SPARK, chestHologram.getLocation().clone().add(0.0D, 0.5D, 0.0D), 0.01F, 1);

                                nowY += yChange;
                                radius -= radiusStep;

                                Thread.sleep(7L);
                            }

                            Location chestHologramLocation = location.clone();
                            chestHologramLocation.setY(nowY);

                            chestHologram.onTeleport(chestHologramLocation);

                            // After a pause at the top of the spiral, the head's final position
                            // becomes winHoloLocation, and then the head is removed.
                            Thread.sleep(600);

                            Location winHoloLocation = chestHologram.getLocation();

                            chestHologram.remove();

                            AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.EXPLOSION_NORMAL, winHoloLocation.clone().add(0.0D, 0.4D, 0.0D), 0.05F, 25);

                            SoundUtil.play(location, Sound.ENTITY_FIREWORK_BLAST_FAR);

                            // Shows 3 to 8 decoys, inclusive.
                            int timesScroll = random.nextInt(6) + 3;

                            for (int i = 0; i < timesScroll; i++) {
                                location.getWorld().playSound(location, Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);

                                // to points from the box to where the head vanished; every decoy
                                // travels along it.
                                Vector to = winHoloLocation.clone().subtract(location).toVector();

                                List<Hologram> itemHologramList = new ArrayList<>(); {
                                    Hologram hologram = AkyloffAPI.getHologramAPI().createHologram(BoxesLoader.getPlugin(), location.clone().add(0.0D, 0.7D, 0.0D));

                                    // Decoys show rewards in list order (reward i % n), not random
                                    // picks; an empty reward list makes % throw.
                                    hologram.addTextLine(box.getRewards().get(i % box.getRewards().size()).getName());
                                    hologram.addDropLine(false, box.getRewards().get(i % box.getRewards().size()).getIcon());
                                    hologram.setPublic(true);

                                    itemHologramList.add(hologram);
                                }
                                {
                                    for (int j = 0; j < 10; j++) {
                                        // Ten 25 ms steps start 0.2 above the box. Step j+1 covers
                                        // (j+1)/10 of the way, so the last one lands 0.2 above
                                        // winHoloLocation.
                                        Location spawnLocation = location.clone().add(0.0D, 0.2D, 0.0D).clone().add(to.clone().multiply((j + 1) / 10.0D));
                                        itemHologramList.forEach(hologram -> hologram.onTeleport(spawnLocation));

                                        Thread.sleep(25);
                                    }
                                    Thread.sleep(250);

                                    itemHologramList.forEach(PacketObject::remove);
                                }
                            }
                            {
                                List<Hologram> winHolo = new ArrayList<>(); {
                                    // The winner's hologram appears at the spot where the head
                                    // vanished.
                                    Hologram hologram = AkyloffAPI.getHologramAPI().createHologram(BoxesLoader.getPlugin(), winHoloLocation.clone().add(0.0D, 0.0D, 0.0D));

                                    hologram.addTextLine(winReward.getName());
                                    hologram.addDropLine(false, winReward.getIcon());
                                    hologram.setPublic(true);

                                    winHolo.add(hologram);
                                }

                                AkyloffAPI.getParticleAPI().sendEffect(ParticleEffect.FLAME, location.clone().add(0.0D, 1.2D, 0.0D), 0.0F, 0.0F, 0.0F, 0.05F, 30, 128D);

                                location.getWorld().playSound(location, Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.0F);

                                // onReward is called straight from this thread; it schedules the
                                // actual work on the server thread.
                                onReward();
                                Thread.sleep(2000L);

                                // After 2 s the winner hologram is pulled back to the box and
                                // removed 250 ms later.
                                winHolo.forEach(holoTeleport -> holoTeleport.onTeleport(location));
                                Thread.sleep(250L);

                                winHolo.forEach(PacketObject::remove);

                                {
                                    if (box.getBlock() instanceof Block) {
                                        NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), false);
                                    }
                                }
                            }
                            // Here the work flag clears before the thread leaves the manager's
                            // list, the reverse of the WHEEL order.
                            Thread.sleep(600L);
                            box.setWork(false);
                            BoxesLoader.getPlugin().getBoxesManager().getThreads().remove(box.getThread());
                        }
                    }
                }
            } catch (InterruptedException exception) {
                // An interrupt ends the CONUS animation early; only the lid is closed.
                if (box.getBlock() instanceof Block) {
                    NmsAPI.getManager().playChestAnimation((Block) box.getBlock(), false);
                }
            }
        }
    }

    /**
     * One tick later on the server thread, runs the winning reward's actions and records the win
     * in history.yml. Each action has the form "type | payload". The payload has %player% replaced
     * and is routed by the action's prefix.
     */
    public void onReward() {
        Bukkit.getScheduler().runTaskLater(BoxesLoader.getPlugin(), () -> {
            winReward.getActions().forEach(action -> {
                // An action without " | " has no index 1 and throws, which ends this task before
                // the remaining actions and the history update.
                String command = action.split(" \\| ")[1].replace("%player%", player.getName());
                {
                    // title and tell reach the winner only while they are online; broadcast,
                    // console and setgroup run either way.
                    if (player.isOnline()) {
                        if (action.startsWith("title")) {
                            TitleUtil.sendTitle(player, command);
                        }
                        if (action.startsWith("tell")) {
                            player.sendMessage(command);
                        }
                    }
                    if (action.startsWith("broadcast")) {
                        // broadcast reaches every online player except the winner.
                        Bukkit.getOnlinePlayers().stream().filter(x -> !x.equals(player)).forEach(x -> x.sendMessage(command));
                    }
                    if (action.startsWith("console")) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    }
                    if (action.startsWith("setgroup")) {
                        String group = BoxesLoader.getPlugin().getPermission().getPrimaryGroup(player);
                        List<String> groups = BoxesLoader.getPlugin().getConfig().getStringList("priorities");

                        // Promotion only moves up the "priorities" config list. With [default,
                        // vip, premium], a default player whose payload is vip goes from index 0
                        // to index 1 and is promoted, while a premium player is left alone. If the
                        // current group is missing from the list, or the payload is missing
                        // (indexOf gives -1), nothing happens.
                        if (groups.contains(group) && groups.indexOf(group) < groups.indexOf(command)) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "lp user " + player.getName()  + " parent set " + command);
                        }
                    }
                }
            });
            // The new entry goes first, followed by up to six stored entries, so history keeps the
            // newest seven, newest first. Fields are player | reward name | epoch millis | icon
            // string, which is the format BoxInventory parses.
            List<String> history = new ArrayList<>();

            history.add(player.getName()
                    + " | " + winReward.getName()
                    + " | " + System.currentTimeMillis()
                    + " | " + winReward.getStringIcon());

            for (String historyString : BoxesLoader.getPlugin().getHistory().getStringList("history")) {
                history.add(historyString);
                if (history.size() == 7) {
                    break;
                }
            }

            BoxesLoader.getPlugin().getHistory().set("history", history);

            AkyloffAPI.getConfigAPI().saveConfig(BoxesLoader.getPlugin(), "history.yml");
            AkyloffAPI.getConfigAPI().reloadConfig(BoxesLoader.getPlugin(), "history.yml");
        }, 1L);
    }

    /**
     * Chooses which branch of run plays.
     */
    public enum AnimationType {
        WHEEL, CONUS
    }
}
