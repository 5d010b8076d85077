package com.plugin.coinsandpoint.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the economy plugin's manager, which no registry serves: one balance per player,
 * kept in memory while the server runs.
 */
public final class EcoManager {
    private static EcoManager instance = new EcoManager();
    private final Map<UUID, EcoData> data = new ConcurrentHashMap<>();

    public static EcoManager getInstance() {
        return instance;
    }

    /**
     * The stand-in server starts the economy afresh, as it would enable the economy plugin.
     */
    public static void enable() {
        instance = new EcoManager();
    }

    /**
     * The same data for a player every time; a new player starts at 0.
     */
    public EcoData getByUuid(UUID uuid) {
        return data.computeIfAbsent(uuid, ignored -> new EcoData());
    }
}
