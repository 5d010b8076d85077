/*
 * Holds one item offered for sale, either as a fixed-price market listing or as an auction,
 * together with its seller, currency, prices and expiry window. Identity, seller, item and timing
 * are fixed at construction. Only the current price and highest bidder change, through placeBid.
 * The item is cloned on the way in and on every read, so no caller can alter the stored stack.
 */
package com.plugin.marketandauction.model;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class Listing {
    private final String id;
    private final ListingType type;
    private final CurrencyType currency;
    private final UUID sellerId;
    private final String sellerName;
    private final ItemStack item;
    private final long startingPrice;
    private final long createdAt;
    private final long expiresAt;
    /**
     * Starts equal to the asking price for new listings; for auctions it becomes the latest
     * accepted bid.
     */
    private long currentPrice;
    /**
     * Null until the first bid; hasBid relies on this.
     */
    private UUID highestBidderId;
    private String highestBidderName;

    public Listing(String id, ListingType type, CurrencyType currency, UUID sellerId,
                   String sellerName, ItemStack item, long startingPrice,
                   long currentPrice, long createdAt, long expiresAt,
                   UUID highestBidderId, String highestBidderName) {
        this.id = id;
        this.type = type;
        this.currency = currency;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item.clone();
        this.startingPrice = startingPrice;
        this.currentPrice = currentPrice;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.highestBidderId = highestBidderId;
        this.highestBidderName = highestBidderName;
    }

    public String id() { return id; }

    public ListingType type() { return type; }

    public CurrencyType currency() { return currency; }

    public UUID sellerId() { return sellerId; }

    public String sellerName() { return sellerName; }

    public ItemStack item() { return item.clone(); }

    public long startingPrice() { return startingPrice; }

    public long currentPrice() { return currentPrice; }

    public long createdAt() { return createdAt; }

    public long expiresAt() { return expiresAt; }

    public UUID highestBidderId() { return highestBidderId; }

    public String highestBidderName() { return highestBidderName; }

    public boolean hasBid() { return highestBidderId != null; }

    public boolean isExpired(long now) {
        // Inclusive: a listing whose expiresAt equals now already counts as expired.
        return expiresAt <= now;
    }

    /**
     * Overwrites price and bidder with no checks of its own, so the caller must validate the bid
     * and settle the money first.
     */
    public void placeBid(UUID newHighestBidderId, String newHighestBidderName, long price) {
        this.currentPrice = price;
        this.highestBidderId = newHighestBidderId;
        this.highestBidderName = newHighestBidderName;
    }
}
