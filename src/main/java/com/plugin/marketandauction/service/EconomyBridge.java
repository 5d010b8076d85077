/*
 * Routes balance reads and changes to the shared economy manager for two currencies: coins handled
 * as long and points passed as int. Amounts of zero or less are refused. Point amounts are
 * range-checked before any narrowing cast.
 */
package com.plugin.marketandauction.service;

import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;
import com.plugin.marketandauction.model.CurrencyType;

import java.util.UUID;

public final class EconomyBridge {

    public long balance(UUID playerId, CurrencyType currency) {
        EcoData data = EcoManager.getInstance().getByUuid(playerId);
        return currency == CurrencyType.COINS ? data.getCoins() : data.getPoint();
    }

    public boolean take(UUID playerId, CurrencyType currency, long amount) {
        if (amount <= 0) {
            return false;
        }
        EcoData data = EcoManager.getInstance().getByUuid(playerId);
        if (currency == CurrencyType.COINS) {
            return data.takeCoins(amount);
        }
        return amount <= Integer.MAX_VALUE && data.takePoint((int) amount);
    }

    public boolean canAdd(UUID playerId, CurrencyType currency, long amount) {
        if (amount <= 0) {
            return false;
        }
        long current = balance(playerId, currency);
        long maximum = currency == CurrencyType.COINS ? Long.MAX_VALUE : Integer.MAX_VALUE;
        // Checks for overflow without adding. For example, a point balance of 2,147,483,000 plus
        // 1,000 fails because 2,147,483,647 minus 1,000 is below the balance.
        return amount <= maximum && current <= maximum - amount;
    }

    public boolean add(UUID playerId, CurrencyType currency, long amount) {
        if (!canAdd(playerId, currency, amount)) {
            return false;
        }
        EcoData data = EcoManager.getInstance().getByUuid(playerId);
        if (currency == CurrencyType.COINS) {
            data.addCoins(amount);
        } else {
            // The cast cannot truncate because canAdd already capped point amounts at
            // Integer.MAX_VALUE.
            data.addPoint((int) amount);
        }
        return true;
    }
}
