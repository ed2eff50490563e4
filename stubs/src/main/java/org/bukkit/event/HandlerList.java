// Stand-in for Bukkit's HandlerList: the stand-in plugin manager keeps the handlers itself.
package org.bukkit.event;

public class HandlerList {
}
