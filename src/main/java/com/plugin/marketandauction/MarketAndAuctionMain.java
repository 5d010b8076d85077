/*
 * Starts the market and auction plugin: it merges default config keys into the saved config,
 * builds one store, service, GUI manager and command handler, and wires the handler to three
 * commands and to chat and quit events. A repeating task expires due listings, and one more pass
 * runs at once during enable. On disable the service saves its data once.
 */
package com.plugin.marketandauction;

import com.plugin.marketandauction.command.MarketCommand;
import com.plugin.marketandauction.gui.GuiListener;
import com.plugin.marketandauction.gui.GuiManager;
import com.plugin.marketandauction.service.EconomyBridge;
import com.plugin.marketandauction.service.MarketService;
import com.plugin.marketandauction.storage.MarketStore;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class MarketAndAuctionMain extends JavaPlugin {
    private MarketService service;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists yet; the next two calls merge any missing
        // default keys into the saved file.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        MarketStore store = new MarketStore(this);
        service = new MarketService(this, store, new EconomyBridge());
        GuiManager gui = new GuiManager(service);
        MarketCommand commands = new MarketCommand(this, gui, service);

        registerCommand("marketandauction", commands);
        registerCommand("market", commands);
        registerCommand("auction", commands);

        getServer().getPluginManager().registerEvents(commands, this);
        getServer().getPluginManager().registerEvents(new GuiListener(gui, service), this);

        // The interval is at least 10 seconds: a config value of 5 becomes 10, which is 200 ticks
        // at 20 ticks per second. The first run comes after 20 ticks.
        long seconds = Math.max(10L, getConfig().getLong("expiry-check-seconds", 60L));
        getServer().getScheduler().runTaskTimer(this, service::expireDueListings, 20L, seconds * 20L);
        // Also expire overdue listings right away on enable.
        service.expireDueListings();

        getLogger().info("MarketAndAuction 0.1.1 enabled for Paper 1.21.11");
    }

    @Override
    public void onDisable() {
        // The service is null if enable failed before it was assigned or if disable already ran,
        // so no save happens then.
        if (service != null) {
            service.save();
            service = null;
        }
    }

    private void registerCommand(String name, MarketCommand executor) {
        PluginCommand command = getCommand(name);
        // A command missing from plugin.yml stops enable with an exception instead of leaving it
        // without a handler.
        if (command == null) {
            throw new IllegalStateException("plugin.yml is missing command: " + name);
        }
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }
}
