package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for the Paper server API: a chat message; when no listener cancels it, everyone sees
 * it.
 */
public class AsyncChatEvent extends Event {
    private final Player player;
    private final Component message;

    /**
     * This event is fired on the caller's thread here; Paper fires player chat asynchronously.
     */
    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }
}
