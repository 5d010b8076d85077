package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for the Paper server API: the base of a plugin's main class. The stand-in server calls
 * init before onEnable.
 */
public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private YamlConfiguration config;

    public final void init(Server server, String name, File dataFolder, URLClassLoader loader,
                           Iterable<String> commandNames) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = Logger.getLogger(name);
        // Only these names are known, keyed lowercased, so aliases from plugin.yml are not found,
        // unlike Paper.
        commandNames.forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /**
     * A command that this plugin's plugin.yml declares, or null.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * The data folder's config.yml, with the plugin's own config.yml as defaults.
     */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            URL defaults = loader.findResource("config.yml");
            if (defaults != null) {
                try (InputStream in = defaults.openStream()) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } catch (IOException exception) {
                    logger.log(Level.SEVERE, "Cannot read the default config.yml", exception);
                }
            }
        }
        return config;
    }

    /**
     * Copies the plugin's config.yml into the data folder unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        URL source = loader.findResource("config.yml");
        // With no config.yml among the plugin's resources this stub returns quietly, whereas
        // Paper's saveResource throws IllegalArgumentException.
        if (file.exists() || source == null) {
            return;
        }
        try (InputStream in = source.openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Cannot save config.yml", exception);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Cannot save config.yml", exception);
        }
    }
}
