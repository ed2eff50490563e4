// Stand-in for Bukkit's Location, with Paper's getNearbyPlayers.
package org.bukkit;

import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }

    public Block getBlock() {
        return new Block(world, (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location add(Vector vector) {
        return add(vector.getX(), vector.getY(), vector.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    public Location subtract(Location location) {
        return add(-location.x, -location.y, -location.z);
    }

    /**
     * There is no world check here, whereas Bukkit's distance throws an IllegalArgumentException
     * when the worlds differ.
     */
    public double distance(Location o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /** Paper: the online players in this world within radius on each axis. */
    public Collection<Player> getNearbyPlayers(double radius) {
        return Bukkit.getOnlinePlayers().stream().filter(p -> {
            Location l = p.getLocation();
            return l.world == world && Math.abs(l.x - x) <= radius && Math.abs(l.y - y) <= radius && Math.abs(l.z - z) <= radius;
        }).collect(Collectors.toList());
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    @Override
    public String toString() {
        // Gives a plain "name x y z" form, unlike Bukkit's Location{world=...} text.
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
