// Stand-in for Bukkit's Enchantment: looked up by its 1.12 name.
package org.bukkit.enchantments;

import java.util.Set;

public final class Enchantment {
    private static final Set<String> NAMES = Set.of("DURABILITY", "DAMAGE_ALL", "DIG_SPEED", "LOOT_BONUS_BLOCKS",
            "LOOT_BONUS_MOBS", "PROTECTION_ENVIRONMENTAL", "ARROW_INFINITE", "LUCK", "MENDING");
    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    public static Enchantment getByName(String name) {
        // Only these nine names resolve here; names Bukkit knows, such as FIRE_ASPECT, give null.
        return NAMES.contains(name) ? new Enchantment(name) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Enchantment && ((Enchantment) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
