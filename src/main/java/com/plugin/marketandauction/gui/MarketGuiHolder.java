/*
 * Holds the state of one open market menu: which screen, currency and zero-based page it shows,
 * the 54-slot inventory it owns, which entry id each slot displays, and any listing awaiting a
 * second click. The inventory is created with this object as its holder, so it can be traced back
 * to this state. Screen, currency and page are fixed; only the slot map and the pending
 * confirmation change.
 */
package com.plugin.marketandauction.gui;

import com.plugin.marketandauction.model.CurrencyType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class MarketGuiHolder implements InventoryHolder {
    private final ScreenType screen;
    private final CurrencyType currency;
    private final int page;
    private final Inventory inventory;
    /**
     * Slot-to-id map filled by GuiManager; it stays empty on the main and record screens.
     */
    private final Map<Integer, String> entryIds = new HashMap<>();
    private String confirmationId;
    private ConfirmAction confirmationAction;

    public MarketGuiHolder(ScreenType screen, CurrencyType currency, int page, String title) {
        this.screen = screen;
        this.currency = currency;
        this.page = page;
        this.inventory = Bukkit.createInventory(this, 54, title);
    }

    public ScreenType screen() {
        return screen;
    }

    public CurrencyType currency() {
        return currency;
    }

    public int page() {
        return page;
    }

    public Map<Integer, String> entryIds() {
        return entryIds;
    }

    public String confirmationId() {
        return confirmationId;
    }

    public ConfirmAction confirmationAction() {
        return confirmationAction;
    }

    public void setConfirmation(String id, ConfirmAction action) {
        this.confirmationId = id;
        this.confirmationAction = action;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
