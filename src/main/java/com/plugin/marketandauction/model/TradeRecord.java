/*
 * One side of a completed trade: sale marks the seller's copy, and otherPlayer names the
 * counterparty.
 */
package com.plugin.marketandauction.model;

public record TradeRecord(String id, boolean sale, ListingType listingType, CurrencyType currency,
                          String itemName, int amount, long price, long tax, long received,
                          String otherPlayer, long timestamp) {
}
