/*
 * A custom Bukkit event that carries a sender and a message, which listeners can cancel; the
 * static handler list is shared by all instances.
 */
package me.fendatro.chat.database.event;

import lombok.Getter;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
public class ChatEvent extends Event implements Cancellable {

    private static final HandlerList handlerList = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Getter
    private boolean cancelled;

    @Getter
    private final CommandSender sender;

    @Getter
    private final String message;

    public ChatEvent(CommandSender sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    /**
     * Bukkit looks up this static method to register listeners for the event type, so it must
     * return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
