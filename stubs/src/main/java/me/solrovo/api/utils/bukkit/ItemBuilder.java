// Stand-in for the library's ItemBuilder: an item from "MATERIAL" or "MATERIAL:damage".
package me.solrovo.api.utils.bukkit;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {
    private final ItemStack itemStack;
    private final ItemMeta meta;

    private ItemBuilder(ItemStack itemStack) {
        this.itemStack = itemStack;
        this.meta = itemStack.getItemMeta();
    }

    public static ItemBuilder builder(String id) {
        String[] parts = id.trim().split(":");
        Material material = Material.valueOf(parts[0].trim().toUpperCase(Locale.ROOT));
        return new ItemBuilder(new ItemStack(material, 1, parts.length > 1 ? Short.parseShort(parts[1].trim()) : 0));
    }

    public ItemBuilder setName(String name) {
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        return this;
    }

    public ItemBuilder setLore(List<String> lore) {
        meta.setLore(lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList()));
        return this;
    }

    public ItemBuilder setAmount(int amount) {
        itemStack.setAmount(amount);
        return this;
    }

    public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
        if (enchantment != null) meta.addEnchant(enchantment, level, true);
        return this;
    }

    public ItemBuilder addFlag(ItemFlag flag) {
        meta.addItemFlags(flag);
        return this;
    }

    public ItemBuilder setColor(Color color) {
        meta.setColor(color);
        return this;
    }

    /** Stand-in access for HeadUtil: the head's texture, kept as given. */
    ItemBuilder setTexture(String texture) {
        meta.setTexture(texture);
        return this;
    }

    public ItemStack build() {
        itemStack.setItemMeta(meta);
        return itemStack.clone();
    }
}
