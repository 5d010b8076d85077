/*
 * An item waiting in a player's mailbox with a reason text; both the stored and the returned
 * stacks are clones.
 */
package com.plugin.marketandauction.model;

import org.bukkit.inventory.ItemStack;

public record MailEntry(String id, ItemStack item, String reason, long createdAt) {

    public MailEntry {
        item = item.clone();
    }

    @Override
    public ItemStack item() {
        return item.clone();
    }
}
