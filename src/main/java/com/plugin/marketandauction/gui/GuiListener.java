/*
 * Turns clicks in plugin GUIs, recognised by a MarketGuiHolder on the top inventory, into
 * navigation and market actions. Every such click is cancelled first. The control slots are
 * checked next, then the click goes to a handler for the screen stored in the holder. The holder
 * also keeps the slot-to-id map and the pending confirmation, so buying, bidding or cancelling
 * takes two clicks on the same entry. Drags are blocked only when they reach the top inventory.
 */
package com.plugin.marketandauction.gui;

import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.Listing;
import com.plugin.marketandauction.model.ListingType;
import com.plugin.marketandauction.service.ActionResult;
import com.plugin.marketandauction.service.MarketService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public final class GuiListener implements Listener {
    private final GuiManager gui;
    private final MarketService service;

    public GuiListener(GuiManager gui, MarketService service) {
        this.gui = gui;
        this.service = service;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof MarketGuiHolder holder)) {
            return;
        }
        // Cancelling before the slot range check also blocks clicks in the player's own inventory,
        // shift-clicks included, while a market GUI is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        int slot = event.getRawSlot();
        // Raw slots below the top size belong to the GUI; higher ones are the player's inventory.
        if (slot < 0 || slot >= top.getSize()) {
            return;
        }
        // Control slots: 8 help, 45 back, 46 close, 47 page (left previous, right next)
        if (slot == GuiManager.SLOT_TORCH) {
            gui.sendListingInstructions(player);
            return;
        }
        // On the MAIN screen the exit, back and page slots are not controls and fall through to
        // handleMain.
        if (slot == GuiManager.SLOT_EXIT && holder.screen() != ScreenType.MAIN) {
            player.closeInventory();
            return;
        }
        if (slot == GuiManager.SLOT_BACK && holder.screen() != ScreenType.MAIN) {
            // Record screens go back to the first mailbox page; every other screen goes back to
            // the main menu.
            if (holder.screen() == ScreenType.SALE_RECORDS || holder.screen() == ScreenType.PURCHASE_RECORDS) {
                gui.openMailbox(player, 0);
            } else {
                gui.openMain(player);
            }
            return;
        }
        if (slot == GuiManager.SLOT_PAGE && holder.screen() != ScreenType.MAIN) {
            // Left click moves back only when above page 0; right click always asks for the next
            // page.
            if (event.isLeftClick() && holder.page() > 0) {
                openPage(player, holder, holder.page() - 1);
            } else if (event.isRightClick()) {
                openPage(player, holder, holder.page() + 1);
            }
            return;
        }
        switch (holder.screen()) {
            case MAIN -> handleMain(player, slot);
            case MARKET, AUCTION -> handleListing(player, holder, slot);
            case MAILBOX -> handleMailbox(player, holder, slot, event.isLeftClick(), event.isRightClick());
            // Clicks on entries of the record screens do nothing.
            default -> {
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof MarketGuiHolder)) {
            return;
        }
        // A drag that stays inside the player's inventory is allowed.
        if (event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())) {
            event.setCancelled(true);
        }
    }

    private void handleMain(Player player, int slot) {
        switch (slot) {
            // Slots 19, 21, 23 and 25 open the first page of market or auction listings in coins
            // or point.
            case 19 -> gui.openListings(player, ListingType.MARKET, CurrencyType.COINS, 0);
            case 21 -> gui.openListings(player, ListingType.AUCTION, CurrencyType.COINS, 0);
            case 23 -> gui.openListings(player, ListingType.MARKET, CurrencyType.POINT, 0);
            case 25 -> gui.openListings(player, ListingType.AUCTION, CurrencyType.POINT, 0);
            case GuiManager.SLOT_MAILBOX -> gui.openMailbox(player, 0);
            default -> {
            }
        }
    }

    private void handleListing(Player player, MarketGuiHolder holder, int slot) {
        if (slot == GuiManager.SLOT_MAILBOX) {
            gui.openMailbox(player, 0);
            return;
        }
        // Slots without an entry, such as empty or decoration slots, map to null and are ignored.
        String listingId = holder.entryIds().get(slot);
        if (listingId == null) {
            return;
        }
        Listing listing = service.listing(listingId);
        // The listing may have been sold, expired or cancelled since the screen was drawn, so the
        // screen is redrawn.
        if (listing == null) {
            player.sendMessage("§c该商品已不存在！");
            gui.refresh(player, holder);
            return;
        }

        ConfirmAction action;
        // Clicking one's own listing means cancelling it, except an auction that already has a
        // bid.
        if (listing.sellerId().equals(player.getUniqueId())) {
            if (listing.type() == ListingType.AUCTION && listing.hasBid()) {
                player.sendMessage("§c已有玩家出价的拍卖品不能下架！");
                return;
            }
            action = ConfirmAction.CANCEL;
        } else {
            // Another player's listing is bought on the market screen and bid on in the auction
            // screen.
            action = holder.screen() == ScreenType.MARKET ? ConfirmAction.BUY : ConfirmAction.BID;
        }

        // First click asks for confirmation; a second click on the same entry performs the action.
        if (!listingId.equals(holder.confirmationId()) || action != holder.confirmationAction()) {
            gui.showConfirmation(holder, slot, action, listing);
            return;
        }

        ActionResult outcome = switch (action) {
            case BUY -> service.buyMarket(player, listingId);
            case BID -> service.placeAuctionBid(player, listingId);
            case CANCEL -> service.cancelListing(player, listingId);
        };
        player.sendMessage(outcome.message());
        // Redrawing the screen afterwards shows the updated listings.
        gui.refresh(player, holder);
    }

    private void handleMailbox(Player player, MarketGuiHolder holder, int slot, boolean left, boolean right) {
        if (slot == GuiManager.SLOT_MAILBOX) {
            // Left click opens the sale records and right click the purchase records.
            if (left) {
                gui.openRecords(player, true, 0);
            } else if (right) {
                gui.openRecords(player, false, 0);
            }
            return;
        }
        String mailId = holder.entryIds().get(slot);
        if (mailId == null) {
            return;
        }
        // Claiming mail takes a single click with no confirmation.
        ActionResult result = service.claimMail(player, mailId);
        player.sendMessage(result.message());
        gui.refresh(player, holder);
    }

    /**
     * Rebuilds the current screen at the given page, keeping the holder's currency for listing
     * screens; MAIN ignores the page.
     */
    private void openPage(Player player, MarketGuiHolder holder, int page) {
        switch (holder.screen()) {
            case MAIN -> gui.openMain(player);
            case MARKET -> gui.openListings(player, ListingType.MARKET, holder.currency(), page);
            case AUCTION -> gui.openListings(player, ListingType.AUCTION, holder.currency(), page);
            case MAILBOX -> gui.openMailbox(player, page);
            case SALE_RECORDS -> gui.openRecords(player, true, page);
            case PURCHASE_RECORDS -> gui.openRecords(player, false, page);
            default -> {
            }
        }
    }
}
