// Stand-in for the library's LocationUtil.
package me.solrovo.api.utils.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class LocationUtil {
    private LocationUtil() {
    }

    /** "world;x;y;z;..." to a location; the fields after z are the caller's to read. */
    public static Location stringToLocation(String text, boolean unused) {
        String[] parts = text.split(";");
        return new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
    }

    /** 100 points on the horizontal circle of this radius around the centre. */
    public static List<Location> getCircleSide(Location centre, double radius) {
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            double angle = 2 * Math.PI * i / 100;
            points.add(centre.clone().add(radius * Math.cos(angle), 0, radius * Math.sin(angle)));
        }
        return points;
    }
}
