/*
 * Builds the plugin's chest menus: a main menu, paged market and auction listings for one
 * currency, a player's trade mailbox, and their sale or purchase records. Each open method asks
 * MarketService for its data, clamps the requested page, creates a fresh MarketGuiHolder with the
 * screen, currency and page, paints the top and bottom rows, fills up to 36 middle slots and opens
 * the inventory for the player. The holder keeps which listing or mail id each slot shows. refresh
 * rebuilds a screen from a holder's stored screen, currency and page, while showConfirmation edits
 * an already open listing screen in place to ask for a second click.
 */
package com.plugin.marketandauction.gui;

import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.Listing;
import com.plugin.marketandauction.model.ListingType;
import com.plugin.marketandauction.model.MailEntry;
import com.plugin.marketandauction.model.TradeRecord;
import com.plugin.marketandauction.service.MarketService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class GuiManager {
    /**
     * Entries per page; it matches the 36 middle slots 9 to 44 that sit between the top and bottom
     * rows of a 54-slot inventory.
     */
    public static final int PAGE_SIZE = 36;
    public static final int SLOT_TORCH = 8;
    public static final int SLOT_BACK = 45;
    public static final int SLOT_EXIT = 46;
    public static final int SLOT_PAGE = 47;
    public static final int SLOT_MAILBOX = 49;

    /**
     * The zone is required because formatting an Instant with date and time fields fails without
     * one; times appear in the server's default zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    private final MarketService service;

    public GuiManager(MarketService service) {
        this.service = service;
    }

    public void openMain(Player player) {
        MarketGuiHolder holder = new MarketGuiHolder(ScreenType.MAIN, null, 0, "§8全球市场 + 全球拍卖行");
        Inventory inventory = holder.getInventory();
        // Panes are painted first so that the torch and the four mode buttons placed afterwards
        // overwrite them in their slots.
        fill(inventory, 0, 8, grayPane());
        fill(inventory, 9, 17, lightPane());
        fill(inventory, 27, 44, lightPane());
        fill(inventory, 45, 53, grayPane());
        inventory.setItem(SLOT_TORCH, listingTorch());
        fill(inventory, 18, 26, lightPane());
        inventory.setItem(19, named(Material.GOLD_BLOCK, "§6金币市场"));
        inventory.setItem(21, named(Material.GOLD_BLOCK, "§6金币拍卖行"));
        inventory.setItem(23, named(Material.DIAMOND_BLOCK, "§b点券市场"));
        inventory.setItem(25, named(Material.DIAMOND_BLOCK, "§b点券拍卖行"));
        inventory.setItem(SLOT_MAILBOX, named(Material.CHEST, "§e交易邮箱", "§7点击进入交易邮箱"));
        player.openInventory(inventory);
    }

    public void openListings(Player player, ListingType type, CurrencyType currency, int requestedPage) {
        List<Listing> listings = service.listings(type, currency);
        // The page is clamped against the current listing count, so a stale or out-of-range page
        // from refresh or a page button lands on the nearest valid page.
        int page = clampPage(requestedPage, listings.size());
        ScreenType screen = type == ListingType.MARKET ? ScreenType.MARKET : ScreenType.AUCTION;
        // Pages are stored zero-based but shown one-based in the title.
        String title = "§8" + currency.displayName() + type.displayName() + " §7- " + (page + 1);
        MarketGuiHolder holder = new MarketGuiHolder(screen, currency, page, title);
        Inventory inventory = holder.getInventory();
        fill(inventory, 0, 8, grayPane());
        inventory.setItem(SLOT_TORCH, listingTorch());
        // This paints slot 49 gray, and the next line then replaces it with the mailbox chest, so
        // the order matters.
        setBottomControls(inventory, false);
        inventory.setItem(SLOT_MAILBOX, named(Material.CHEST, "§e交易邮箱", "§7点击进入交易邮箱"));
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, listings.size());
        for (int index = start; index < end; index++) {
            // Entries land in slots 9 onward; with page 1 and 50 listings, indexes 36 to 49 go to
            // slots 9 to 22.
            int slot = 9 + (index - start);
            Listing listing = listings.get(index);
            inventory.setItem(slot, listingIcon(listing));
            // Records which listing id sits in each slot of this holder; showConfirmation searches
            // this map to find the slot of a previous pending confirmation.
            holder.entryIds().put(slot, listing.id());
        }
        player.openInventory(inventory);
    }

    public void openMailbox(Player player, int requestedPage) {
        List<MailEntry> entries = service.mailbox(player.getUniqueId());
        int page = clampPage(requestedPage, entries.size());
        MarketGuiHolder holder = new MarketGuiHolder(ScreenType.MAILBOX, null, page, "§8交易邮箱 §7- " + (page + 1));
        Inventory inventory = holder.getInventory();
        fill(inventory, 0, 8, grayPane());
        inventory.setItem(SLOT_TORCH, listingTorch());
        setBottomControls(inventory, false);
        inventory.setItem(SLOT_MAILBOX, named(Material.CHEST,
                "§e左键查看出售记录 §7| §e右键查看购买记录"));
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, entries.size());
        for (int index = start; index < end; index++) {
            int slot = 9 + (index - start);
            MailEntry entry = entries.get(index);
            inventory.setItem(slot, mailIcon(entry));
            // Mail ids are kept per slot in the same way as listing ids.
            holder.entryIds().put(slot, entry.id());
        }
        player.openInventory(inventory);
    }

    public void openRecords(Player player, boolean sales, int requestedPage) {
        List<TradeRecord> records = service.records(player.getUniqueId(), sales);
        int page = clampPage(requestedPage, records.size());
        ScreenType screen = sales ? ScreenType.SALE_RECORDS : ScreenType.PURCHASE_RECORDS;
        String title = sales ? "§8出售记录" : "§8购买记录";
        MarketGuiHolder holder = new MarketGuiHolder(screen, null, page, title + " §7- " + (page + 1));
        Inventory inventory = holder.getInventory();
        fill(inventory, 0, 8, grayPane());
        inventory.setItem(SLOT_TORCH, listingTorch());
        // Record screens get the back-to-previous label, and slot 49 keeps its gray pane because
        // no mailbox button is set here.
        setBottomControls(inventory, true);
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, records.size());
        for (int index = start; index < end; index++) {
            // No entry ids are stored, so record slots map to no id in the holder.
            inventory.setItem(9 + (index - start), recordIcon(records.get(index)));
        }
        player.openInventory(inventory);
    }

    /**
     * Opens a new inventory built from the holder's screen, currency and page, which yields a new
     * holder with an empty slot map and no pending confirmation; the page is clamped again against
     * fresh data.
     */
    public void refresh(Player player, MarketGuiHolder holder) {
        switch (holder.screen()) {
            case MAIN -> openMain(player);
            case MARKET -> openListings(player, ListingType.MARKET, holder.currency(), holder.page());
            case AUCTION -> openListings(player, ListingType.AUCTION, holder.currency(), holder.page());
            case MAILBOX -> openMailbox(player, holder.page());
            case SALE_RECORDS -> openRecords(player, true, holder.page());
            case PURCHASE_RECORDS -> openRecords(player, false, holder.page());
            default -> {
            }
        }
    }

    /**
     * Turns the clicked slot into a stone warning item and marks the listing as pending with the
     * given action on this holder, without reopening the inventory.
     */
    public void showConfirmation(MarketGuiHolder holder, int slot, ConfirmAction action, Listing listing) {
        // Restore the icon of a previously pending confirmation on another listing
        if (holder.confirmationId() != null && !holder.confirmationId().equals(listing.id())) {
            // Only the first slot holding the old pending id is restored; if the service no longer
            // returns that listing, the stone stays in place.
            for (Map.Entry<Integer, String> entry : holder.entryIds().entrySet()) {
                if (entry.getValue().equals(holder.confirmationId())) {
                    Listing previous = service.listing(entry.getValue());
                    if (previous != null) {
                        holder.getInventory().setItem(entry.getKey(), listingIcon(previous));
                    }
                    break;
                }
            }
        }
        // CANCEL gets the delist prompt; BID and BUY share the purchase prompt and differ only in
        // their lore.
        String name = action == ConfirmAction.CANCEL
                ? "§c请再次点击确认下架！"
                : "§c请再次点击确认购买！";
        List<String> lore = new ArrayList<>();
        if (action == ConfirmAction.BID) {
            // The amount shown comes from MarketService.nextAuctionBid for this listing.
            lore.add("§7本次出价：§e" + service.nextAuctionBid(listing) + " " + listing.currency().displayName());
            lore.add("§7拍卖结束后由最高出价者获得物品");
        } else if (action == ConfirmAction.BUY) {
            lore.add("§7支付：§e" + listing.currentPrice() + " " + listing.currency().displayName());
            lore.add("§7成交后物品将进入交易邮箱");
        } else {
            lore.add("§7下架后物品将返还到交易邮箱");
        }
        holder.getInventory().setItem(slot, named(Material.STONE, name, lore.toArray(String[]::new)));
        // Stored after the icon change so that a later call for another listing can find and
        // restore this slot.
        holder.setConfirmation(listing.id(), action);
    }

    public void sendListingInstructions(Player player) {
        // Closes the open menu before sending the chat instructions.
        player.closeInventory();
        player.sendMessage("§e[上架物品]§f请将你要上架的物品拿到手上后执行以下指令：");
        player.sendMessage("§a/market add coins/point §7（上架到金币/点券市场）");
        player.sendMessage("§b/auction add coins/point §7（上架到金币/点券拍卖行）");
    }

    /**
     * Paints the whole bottom row gray, then places the back, exit and page buttons at 45 to 47;
     * backToPrevious only changes the back label.
     */
    private void setBottomControls(Inventory inventory, boolean backToPrevious) {
        fill(inventory, 45, 53, grayPane());
        String backName = backToPrevious ? "§f返回上一页" : "§f返回菜单";
        inventory.setItem(SLOT_BACK, named(Material.ARROW, backName));
        inventory.setItem(SLOT_EXIT, named(Material.BARRIER, "§c退出"));
        // One button serves both directions: a left click means the previous page and a right
        // click the next.
        inventory.setItem(SLOT_PAGE, named(Material.GOLD_BLOCK, "§e左键上一页 §7| §e右键下一页"));
    }

    private ItemStack listingIcon(Listing listing) {
        // A copy of the listing's item is decorated; the seller lore is appended after any
        // existing lore, separated by a blank line.
        ItemStack icon = listing.item();
        ItemMeta meta = icon.getItemMeta();
        // Existing lore is copied into a modifiable list before the market lines are appended.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        if (!lore.isEmpty()) lore.add("");
        lore.add("§7出售者：§f" + listing.sellerName());
        if (listing.type() == ListingType.AUCTION) {
            // An auction with no bid shows its starting price; once it has a bid it shows the
            // current price and the highest bidder.
            lore.add(listing.hasBid()
                    ? "§7当前价格：§e" + listing.currentPrice() + " " + listing.currency().displayName()
                    : "§7起拍价：§e" + listing.startingPrice() + " " + listing.currency().displayName());
            if (listing.hasBid()) lore.add("§7最高出价者：§f" + listing.highestBidderName());
        } else {
            lore.add("§7价格：§e" + listing.currentPrice() + " " + listing.currency().displayName());
        }
        lore.add("§7剩余时间：§f" + remaining(listing.expiresAt()));
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * Uses the same lore layout as listingIcon: existing lore, a blank line if there was any, then
     * the mail reason and a claim hint.
     */
    private ItemStack mailIcon(MailEntry entry) {
        ItemStack icon = entry.item();
        ItemMeta meta = icon.getItemMeta();
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        if (!lore.isEmpty()) lore.add("");
        lore.add("§7来源：§f" + entry.reason());
        lore.add("§a点击领取到背包");
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }

    private ItemStack recordIcon(TradeRecord record) {
        // Both views share this layout; only the title and the label for the other player flip
        // with sale.
        String title = record.sale() ? "§a[出售记录]" : "§b[购买收据]";
        // The timestamp is read as epoch milliseconds.
        return named(Material.PAPER, title,
                "§7物品：§f" + record.itemName(),
                "§7数量：§f" + record.amount(),
                "§7分区：§f" + record.currency().displayName() + record.listingType().displayName(),
                "§7成交价：§e" + record.price() + " " + record.currency().displayName(),
                "§7税收：§c" + record.tax() + " " + record.currency().displayName(),
                "§7卖家实收：§a" + record.received() + " " + record.currency().displayName(),
                (record.sale() ? "§7购买者：§f" : "§7出售者：§f") + record.otherPlayer(),
                "§7时间：§f" + DATE_FORMAT.format(Instant.ofEpochMilli(record.timestamp())));
    }

    private ItemStack listingTorch() {
        return named(Material.TORCH, "§e上架物品", "§7点击查看上架指令");
    }

    private ItemStack grayPane() {
        // A single-space name keeps the filler pane's label blank.
        return named(Material.GRAY_STAINED_GLASS_PANE, " ");
    }

    private ItemStack lightPane() {
        return named(Material.LIGHT_GRAY_STAINED_GLASS_PANE, " ");
    }

    /**
     * Lore is set only when at least one line is given; otherwise the item keeps its default lore.
     */
    private ItemStack named(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        if (lore.length > 0) meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Both bounds are inclusive, so fill(inventory, 0, 8, …) covers the nine slots of the top row.
     */
    private void fill(Inventory inventory, int start, int end, ItemStack item) {
        for (int slot = start; slot <= end; slot++) inventory.setItem(slot, item);
    }

    private int clampPage(int requested, int size) {
        // Size 0 gives (0 - 1) / 36 = 0 under integer division, so an empty list still has page 0;
        // 37 entries give 36 / 36 = 1, so requests above 1 drop to 1 and negative ones rise to 0.
        int maxPage = Math.max(0, (size - 1) / PAGE_SIZE);
        return Math.max(0, Math.min(requested, maxPage));
    }

    private String remaining(long expiresAt) {
        // Adding 999 rounds up to whole seconds, so 1500 ms left shows 2 seconds, and expired
        // listings clamp to 0; 3725 seconds become hours 1, minutes 2, seconds 5.
        long seconds = Math.max(0L, (expiresAt - System.currentTimeMillis() + 999L) / 1000L);
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        return hours + "小时 " + minutes + "分 " + secs + "秒";
    }
}
