// Stand-in for the maker's AkyloffAPI library entry point: one instance of each part it serves.
package me.solrovo.api;

import me.solrovo.api.commands.CommandsAPI;
import me.solrovo.api.config.ConfigAPI;
import me.solrovo.api.effect.ParticleAPI;
import me.solrovo.api.hologram.HologramAPI;
import me.solrovo.api.inventory.InventoryAPI;
import me.solrovo.api.placeholder.PlaceholderAPI;
import me.solrovo.commons.gui.GuiManager;

public final class AkyloffAPI {
    private static final InventoryAPI INVENTORY_API = new InventoryAPI();
    private static final CommandsAPI COMMANDS_API = new CommandsAPI();
    private static final PlaceholderAPI PLACEHOLDER_API = new PlaceholderAPI();
    private static final HologramAPI HOLOGRAM_API = new HologramAPI();
    private static final ParticleAPI PARTICLE_API = new ParticleAPI();
    private static final ConfigAPI CONFIG_API = new ConfigAPI();
    private static final GuiManager GUI_MANAGER = new GuiManager();

    private AkyloffAPI() {
    }

    public static InventoryAPI getInventoryAPI() { return INVENTORY_API; }
    public static CommandsAPI getCommandsAPI() { return COMMANDS_API; }
    public static PlaceholderAPI getPlaceholderAPI() { return PLACEHOLDER_API; }
    public static HologramAPI getHologramAPI() { return HOLOGRAM_API; }
    public static ParticleAPI getParticleAPI() { return PARTICLE_API; }
    public static ConfigAPI getConfigAPI() { return CONFIG_API; }
    public static GuiManager getGuiManager() { return GUI_MANAGER; }
}
