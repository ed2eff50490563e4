// Stand-in for the library's GuiManager: each player's guis by class name.
package me.solrovo.commons.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.solrovo.commons.gui.types.AbstractGui;

public class GuiManager {
    private final Map<String, Map<String, AbstractGui<?>>> playerGuis = new ConcurrentHashMap<>();

    public Map<String, Map<String, AbstractGui<?>>> getPlayerGuis() {
        return playerGuis;
    }
}
