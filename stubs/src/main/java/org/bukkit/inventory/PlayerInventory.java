package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for the Paper server API: a player's 36 storage slots; the main hand is the first.
 */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 36, "Inventory");
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public ItemStack getItemInMainHand() {
        // Always slot 0 here; Bukkit uses the held hotbar slot.
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
