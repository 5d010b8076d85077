package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the Paper server API: a fixed number of slots, each empty or holding one stack.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Fills the slots from the start of the array; slots past its end are emptied.
     */
    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        // Items past the last slot are dropped here; Bukkit throws when the array is longer than
        // the inventory.
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    /**
     * Tops up stacks of the same item to their max stack size, then fills empty slots. Returns
     * what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int rest = item.getAmount();
            for (int pass = 0; pass < 2 && rest > 0; pass++) {
                for (int slot = 0; slot < slots.length && rest > 0; slot++) {
                    boolean empty = slots[slot] == null || slots[slot].getType().isAir();
                    if (pass == 0 ? empty || !slots[slot].isSimilar(item) : !empty) {
                        continue;
                    }
                    if (empty) {
                        slots[slot] = item.clone();
                        slots[slot].setAmount(0);
                    }
                    int moved = Math.min(rest, item.getMaxStackSize() - slots[slot].getAmount());
                    if (moved > 0) {
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        rest -= moved;
                    }
                }
            }
            if (rest > 0) {
                ItemStack left = item.clone();
                left.setAmount(rest);
                leftover.put(index, left);
            }
        }
        return leftover;
    }
}
