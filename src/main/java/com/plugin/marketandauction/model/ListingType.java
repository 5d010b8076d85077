/*
 * Separates fixed-price market listings from auctions, each with a display name used in player
 * messages.
 */
package com.plugin.marketandauction.model;

public enum ListingType {
    MARKET("市场"),
    AUCTION("拍卖行");

    private final String displayName;

    ListingType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
