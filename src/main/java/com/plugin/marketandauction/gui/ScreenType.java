/*
 * Lists the six menu screens a MarketGuiHolder can show.
 */
package com.plugin.marketandauction.gui;

public enum ScreenType {
    MAIN,
    MARKET,
    AUCTION,
    MAILBOX,
    SALE_RECORDS,
    PURCHASE_RECORDS
}
