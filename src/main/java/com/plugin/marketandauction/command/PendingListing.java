/*
 * Type and currency held until the player's chat price arrives.
 */
package com.plugin.marketandauction.command;

import com.plugin.marketandauction.model.CurrencyType;
import com.plugin.marketandauction.model.ListingType;

public record PendingListing(ListingType type, CurrencyType currency) {
}
