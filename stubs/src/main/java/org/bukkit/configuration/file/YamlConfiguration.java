// Stand-in for Bukkit's YamlConfiguration, read through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object data = file.exists() ? new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
            if (data instanceof Map) config.map = (Map<String, Object>) data;
        } catch (IOException e) {
            // A read error throws here, while Bukkit logs it and returns the empty configuration.
            throw new IllegalStateException("Cannot read " + file, e);
        }
        if (config.map == null) config.map = new LinkedHashMap<>();
        return config;
    }
}
