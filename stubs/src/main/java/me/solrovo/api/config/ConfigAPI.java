// Stand-in for the library's ConfigAPI: a plug-in's named files in its data folder, written from
// the jar's default when absent.
package me.solrovo.api.config;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigAPI {
    private final Map<File, FileConfiguration> configs = new ConcurrentHashMap<>();

    public FileConfiguration getConfig(JavaPlugin plugin, String name) {
        return configs.computeIfAbsent(new File(plugin.getDataFolder(), name), file -> {
            plugin.saveResource(name, false);
            return YamlConfiguration.loadConfiguration(file);
        });
    }

    public void saveConfig(JavaPlugin plugin, String name) {
        try {
            getConfig(plugin, name).save(new File(plugin.getDataFolder(), name));
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + name + ": " + e);
        }
    }

    public void reloadConfig(JavaPlugin plugin, String name) {
        File file = new File(plugin.getDataFolder(), name);
        configs.put(file, YamlConfiguration.loadConfiguration(file));
    }
}
