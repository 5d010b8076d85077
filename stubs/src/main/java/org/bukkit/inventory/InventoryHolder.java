package org.bukkit.inventory;

/**
 * Stand-in for the Paper server API: the owner of an inventory.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
