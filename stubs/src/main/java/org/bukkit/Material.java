package org.bukkit;

/**
 * Stand-in for the Paper server API: the materials that the plugin, its runs and its tests use,
 * with their max stack sizes.
 */
public enum Material {
    /**
     * AIR stacks to 64 here; Bukkit gives AIR a max stack size of 0.
     */
    AIR,
    ARROW,
    BARRIER,
    CHEST,
    DIAMOND,
    DIAMOND_BLOCK,
    DIAMOND_SWORD(1),
    GOLD_BLOCK,
    GRAY_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE,
    PAPER,
    STONE,
    TORCH;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
