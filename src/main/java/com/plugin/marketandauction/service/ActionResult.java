package com.plugin.marketandauction.service;

/**
 * Outcome of a market action: whether it succeeded and the message shown to the player.
 */
public record ActionResult(boolean success, String message) {

    /**
     * The two shortcuts fix the success flag; the message is shown either way.
     */
    public static ActionResult ok(String message) {
        return new ActionResult(true, message);
    }

    public static ActionResult fail(String message) {
        return new ActionResult(false, message);
    }
}
