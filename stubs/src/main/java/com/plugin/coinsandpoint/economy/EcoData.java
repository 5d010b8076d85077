package com.plugin.coinsandpoint.economy;

/**
 * Replacement for the economy plugin's player data: coins and point balances. A take that the
 * balance can't cover fails and changes nothing.
 */
public final class EcoData {
    private long coins;
    private int point;

    public synchronized long getCoins() {
        return coins;
    }

    public synchronized int getPoint() {
        return point;
    }

    public synchronized boolean takeCoins(long amount) {
        if (coins < amount) {
            return false;
        }
        coins -= amount;
        return true;
    }

    public synchronized boolean takePoint(int amount) {
        if (point < amount) {
            return false;
        }
        point -= amount;
        return true;
    }

    public synchronized void addCoins(long amount) {
        coins += amount;
    }

    public synchronized void addPoint(int amount) {
        point += amount;
    }
}
