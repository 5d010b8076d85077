package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for the Paper server API: ordered keys and values, with nested sections reached by
 * dotted paths. Item stacks are kept as such and written as maps of type, amount, name and lore.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return value;
        }
        return value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
    }

    /**
     * Sets a value, creating sections along the path; null removes the key.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            child = new ConfigurationSection();
            values.put(path.substring(0, dot), child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    /**
     * Lists this section's own keys in order; the plugin asks for no deeper ones.
     */
    public Set<String> getKeys(boolean deep) {
        // Deep is ignored here; Bukkit lists nested keys as dotted paths when it is true.
        return new LinkedHashSet<>(values.keySet());
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? fallback : value.toString();
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long fallback) {
        return get(path) instanceof Number number ? number.longValue() : fallback;
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * Reads a stored stack, or one read back from a file; a missing type reads as air.
     */
    public ItemStack getItemStack(String path) {
        Object value = get(path);
        if (value instanceof ItemStack item) {
            // A copy is returned here; Bukkit hands back the stored stack itself.
            return item.clone();
        }
        if (!(value instanceof ConfigurationSection section)) {
            return null;
        }
        // Bukkit saves stacks as serialized objects with their meta, not as this type, amount,
        // name and lore map.
        ItemStack item = new ItemStack(Material.valueOf(section.getString("type", "AIR")), section.getInt("amount", 1));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(section.getString("name"));
        if (section.get("lore") instanceof List<?> lore) {
            meta.setLore(lore.stream().map(String::valueOf).toList());
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Replaces the values with those of a map read from YAML, nested maps becoming sections.
     */
    protected void load(Map<?, ?> map) {
        values.clear();
        map.forEach((key, value) -> {
            Object stored = value;
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection();
                section.load(child);
                stored = section;
            }
            values.put(String.valueOf(key), stored);
        });
    }

    /**
     * The values as plain maps, lists and scalars, ready to be written as YAML.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> {
            if (value instanceof ConfigurationSection section) {
                value = section.toMap();
            } else if (value instanceof ItemStack item) {
                Map<String, Object> stack = new LinkedHashMap<>();
                stack.put("type", item.getType().name());
                stack.put("amount", item.getAmount());
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    stack.put("name", meta.getDisplayName());
                }
                if (meta.hasLore()) {
                    stack.put("lore", meta.getLore());
                }
                value = stack;
            }
            map.put(key, value);
        });
        return map;
    }
}
