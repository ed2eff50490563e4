// Stand-in for Bukkit's JavaPlugin: a plug-in of the stand-in server, with its data folder
// plugins/<name>/, its config.yml and its jar's resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    /** Called by the stand-in server once it has made the plug-in from its plugin.yml. */
    public final void init(String name, File dataFolder, ClassLoader classLoader) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getAnonymousLogger();
        this.logger.setUseParentHandlers(false);
        this.logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                Bukkit.getServer().print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public void onLoad() { }
    public void onEnable() { }
    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override public String getName() { return name; }
    @Override public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public File getDataFolder() { return dataFolder; }
    public ClassLoader getClassLoader() { return classLoader; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }

    public FileConfiguration getConfig() {
        // Only the data folder's file is loaded. Bukkit also sets the jar's config.yml as
        // defaults, so there keys missing from the file still come back from the jar.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        // This returns silently, while Bukkit logs a warning that the file already exists.
        if (out.exists() && !replace) return;
        URL url = findResource(classLoader, resourcePath);
        if (url == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        out.getParentFile().mkdirs();
        try (InputStream in = url.openStream()) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + out, e);
        }
    }

    /** A resource of the plug-in's own jar (not of the server's class path). */
    public static URL findResource(ClassLoader loader, String name) {
        return loader instanceof URLClassLoader ? ((URLClassLoader) loader).findResource(name) : loader.getResource(name);
    }

    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        return Bukkit.getServer().getPluginManager().getPlugins().stream()
                .filter(p -> p.classLoader == clazz.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(clazz + " is not provided by a plug-in"));
    }
}
