package org.bukkit.entity;

/**
 * Stand-in for the Paper server API: whoever clicks in an inventory.
 */
public interface HumanEntity {
}
