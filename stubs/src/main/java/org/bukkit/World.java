// Stand-in for Bukkit's World: the stand-in server has one, named "world", with no blocks of its own.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are client effects: the stand-in server plays none.
    }
}
