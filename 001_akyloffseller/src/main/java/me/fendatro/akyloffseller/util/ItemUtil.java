/*
 * Static item helpers. createItemStack builds an ItemBuilder from a config section holding an id
 * plus optional enchantments, flags, amount, color, name and lore. getCount and removeItems only
 * touch stacks whose durability equals the given damage value. GuiSeller calls getCount to confirm
 * the player holds enough before removeItems takes exactly that many.
 */
package me.fendatro.akyloffseller.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.solrovo.api.utils.bukkit.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemUtil {

    public static ItemBuilder createItemStack(ConfigurationSection section, String key) {
        final ConfigurationSection attributes = section.getConfigurationSection(key);
        // attributes must exist, or this call throws on a missing key.
        final ItemBuilder itemBuilder = ItemBuilder.builder(attributes.getString("id"));
        setAttributesItem(attributes, itemBuilder);
        return itemBuilder;
    }

    private static void setAttributesItem(ConfigurationSection attributes, ItemBuilder itemBuilder) {
        final List<String> enchantments = attributes.getStringList("enchantments");
        final List<String> flags = attributes.getStringList("flags");

        if (enchantments != null) {
            // Entries are "name:level"; "sharpness:2" becomes SHARPNESS at level 2, and an entry
            // without a colon throws.
            enchantments.forEach(enchantment -> itemBuilder.addEnchantment(
                    Enchantment.getByName(enchantment.split(":")[0].toUpperCase()), Integer.parseInt(enchantment.split(":")[1])));
        }
        if (flags != null) {
            flags.forEach(flag -> itemBuilder.addFlag(ItemFlag.valueOf(flag.toUpperCase())));
        }
        // An amount of zero or a missing amount leaves the builder's default amount unchanged.
        if (attributes.getInt("amount") > 0) {
            itemBuilder.setAmount(attributes.getInt("amount"));
        }
        if (attributes.getColor("color") != null) {
            itemBuilder.setColor(attributes.getColor("color"));
        }
        if (attributes.getString("name") != null) {
            itemBuilder.setName(attributes.getString("name"));
        }
        if (attributes.getStringList("lore") != null) {
            itemBuilder.setLore(attributes.getStringList("lore"));
        }
    }

    public static int getCount(Inventory inventory, Material material, int damage) {
        final AtomicInteger count = new AtomicInteger();
        // inventory.all maps slot to stack for this material; only exact durability matches count,
        // so stacks of 64 and 10 at damage 0 give 74.
        inventory.all(material).forEach((x, itemStack) -> {
            if (damage == itemStack.getDurability()) count.addAndGet(itemStack.getAmount());
        });
        return count.get();
    }

    public static void removeItems(Inventory inventory, Material type, int damage, int count) {
        // Walks the matching slots, clearing whole stacks until what is left fits in one stack.
        for (Map.Entry<Integer, ? extends ItemStack> entry : inventory.all(type).entrySet()) {
            final ItemStack item = entry.getValue();
            if (item.getDurability() != damage) continue;

            int amount = item.getAmount();

            // Example: count 20 with stacks of 16 and 64 clears the first, leaving 4 to take, then
            // sets the second to 60; an exact fit sets that stack to 0.
            if (count - amount <= 0) {
                item.setAmount(amount - count);
                break;
            }
            count -= amount;
            inventory.clear(entry.getKey());
        }
    }
}
