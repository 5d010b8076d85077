/*
 * Action that a second click on a listing entry performs.
 */
package com.plugin.marketandauction.gui;

public enum ConfirmAction {
    BUY,
    BID,
    CANCEL
}
