package com.plugin.marketandauction.model;

import java.util.Locale;

/**
 * Currency a listing is priced in; the display name is the text shown to players in messages.
 */
public enum CurrencyType {
    COINS("金币"),
    POINT("点券");

    private final String displayName;

    CurrencyType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Parses a typed command argument, "coins" or "point"; any other text gives null.
     */
    public static CurrencyType from(String text) {
        // Locale.ROOT keeps the lowercasing independent of the server locale, so "POINT" or
        // "Coins" match anywhere; text must not be null.
        return switch (text.toLowerCase(Locale.ROOT)) {
            case "coins" -> COINS;
            case "point" -> POINT;
            default -> null;
        };
    }
}
