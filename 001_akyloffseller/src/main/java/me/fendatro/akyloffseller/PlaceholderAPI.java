/*
 * Answers the refresh parameter, in any letter case, with the seller GUI's next refresh time as
 * HH:mm, and gives null for any other parameter. Lombok builds the constructor that takes the
 * seller.
 */
package me.fendatro.akyloffseller;

import lombok.RequiredArgsConstructor;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

@RequiredArgsConstructor
public class PlaceholderAPI extends PlaceholderExpansion {
    private final AkyloffSeller seller;

    @Override
    public String getIdentifier() {
        return "akyloffseller";
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // %akyloffseller_refresh% is the same next refresh time that the {refresh} lore shows.
        return params.equalsIgnoreCase("refresh") ? this.seller.getGui().getNextRefresh("HH:mm") : null;
    }
}
