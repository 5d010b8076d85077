/*
 * Handles the three plugin commands for players with the use permission: the main command opens
 * the GUI, "market mailbox" opens the mailbox, and "add" lists the held item. With a price
 * argument the listing is created at once. Without one, a pending entry keyed by player id makes
 * the next chat line count as the price. The chat event only captures the text and hands it to a
 * main-thread task, which checks that the same pending entry still exists before acting. Quitting,
 * typing cancel or a successful listing removes the entry.
 */
package com.plugin.marketandauction.command;

import com.plugin.marketandauction.MarketAndAuctionMain;
import com.plugin.marketandauction.gui.GuiManager;
import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.ListingType;
import com.plugin.marketandauction.service.ActionResult;
import com.plugin.marketandauction.service.MarketService;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.StringUtil;

public final class MarketCommand implements CommandExecutor, TabCompleter, Listener {
    /**
     * Suggestions for the currency argument in tab completion.
     */
    private static final List<String> CURRENCIES = List.of("coins", "point");

    private final MarketAndAuctionMain plugin;
    private final GuiManager gui;
    private final MarketService service;
    /**
     * Concurrent map because chat events read it off the main thread while commands, scheduled
     * tasks and quits write it on the main thread.
     */
    private final Map<UUID, PendingListing> pendingListings = new ConcurrentHashMap<>();

    public MarketCommand(MarketAndAuctionMain plugin, GuiManager gui, MarketService service) {
        this.plugin = plugin;
        this.gui = gui;
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }
        if (!player.hasPermission("marketandauction.use")) {
            player.sendMessage("§c你没有使用该功能的权限！");
            return true;
        }

        // Routing uses the registered command name, so aliases act like their command.
        String name = command.getName().toLowerCase(Locale.ROOT);
        if (name.equals("marketandauction")) {
            gui.openMain(player);
            return true;
        }

        // Only exactly one argument counts here, so "market mailbox x" falls through to the usage
        // text.
        if (name.equals("market") && args.length == 1 && args[0].equalsIgnoreCase("mailbox")) {
            gui.openMailbox(player, 0);
            return true;
        }

        // At least two arguments are required, so handleAdd can read the currency at index 1
        // without a length check.
        if ((name.equals("market") || name.equals("auction")) && args.length >= 2 && args[0].equalsIgnoreCase("add")) {
            handleAdd(player, name.equals("market") ? ListingType.MARKET : ListingType.AUCTION, args);
            return true;
        }

        if (name.equals("market")) {
            player.sendMessage("§e/market mailbox §7- 打开交易邮箱");
            player.sendMessage("§e/market add <coins|point> [价格] §7- 上架手持物品");
        } else {
            player.sendMessage("§e/auction add <coins|point> [起拍价] §7- 上架手持物品");
        }
        return true;
    }

    private void handleAdd(Player player, ListingType type, String[] args) {
        if (!player.hasPermission("marketandauction.list")) {
            player.sendMessage("§c你没有上架物品的权限！");
            return;
        }

        CurrencyType currency = CurrencyType.from(args[1]);
        if (currency == null) {
            player.sendMessage("§c货币类型只能是 coins 或 point！");
            return;
        }

        // Arguments after the price are ignored.
        if (args.length >= 3) {
            Long price = parsePositiveLong(args[2]);
            if (price == null) {
                player.sendMessage("§c价格必须是正整数！");
                return;
            }
            ActionResult result = service.createListing(player, type, currency, price);
            player.sendMessage(result.message());
            return;
        }

        // A new add without a price replaces any earlier pending entry for the player.
        pendingListings.put(player.getUniqueId(), new PendingListing(type, currency));
        player.closeInventory();
        player.sendMessage("§e[上架物品] §f请在聊天栏输入" + (type == ListingType.MARKET ? "售价" : "起拍价") + "，或输入 §ccancel §f取消。");
    }

    @EventHandler
    public void onPlayerChat(AsyncChatEvent event) {
        PendingListing pending = pendingListings.get(event.getPlayer().getUniqueId());
        if (pending == null) {
            return;
        }
        // Cancelling keeps the typed price out of public chat.
        event.setCancelled(true);
        String input = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
        // The text is read on the chat thread; the listing itself is made in a scheduler task on
        // the main thread, where Bukkit calls belong.
        plugin.getServer().getScheduler().runTask(plugin, () -> finishChatInput(event.getPlayer(), pending, input));
    }

    /**
     * A pending listing ends with the session, so chat after a rejoin is not taken as a price.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        pendingListings.remove(event.getPlayer().getUniqueId());
    }

    private void finishChatInput(Player player, PendingListing expected, String input) {
        // The entry may have been removed by a quit or replaced by a new add between the chat
        // event and this task. Record equality compares type and currency, so a replacement with
        // the same pair still matches.
        PendingListing current = pendingListings.get(player.getUniqueId());
        if (current == null || !current.equals(expected)) {
            return;
        }
        if (input.equalsIgnoreCase("cancel")) {
            pendingListings.remove(player.getUniqueId());
            player.sendMessage("§e已取消上架。");
            return;
        }
        Long price = parsePositiveLong(input);
        // A bad price keeps the pending entry so the player can simply type again.
        if (price == null) {
            player.sendMessage("§c请输入正整数价格，或输入 cancel 取消。");
            return;
        }
        ActionResult result = service.createListing(player, current.type(), current.currency(), price);
        player.sendMessage(result.message());
        // A failed listing also keeps the entry, letting the player retry or cancel.
        if (result.success()) {
            pendingListings.remove(player.getUniqueId());
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        if (name.equals("marketandauction")) return List.of();
        if (args.length == 1) {
            List<String> choices = name.equals("market") ? List.of("add", "mailbox") : List.of("add");
            return StringUtil.copyPartialMatches(args[0], choices, new ArrayList<>());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("add")) {
            return StringUtil.copyPartialMatches(args[1], CURRENCIES, new ArrayList<>());
        }
        return List.of();
    }

    /**
     * Returns null for text that is not a whole number, for a value too large for a long
     * (parseLong throws on overflow), and for zero or negatives. For example "15" gives 15, while
     * "0", "-3" and "1.5" give null.
     */
    private Long parsePositiveLong(String input) {
        try {
            long value = Long.parseLong(input);
            return value > 0L ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }
}
