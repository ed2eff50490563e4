// Stand-in for the library's ParticleAPI: particles are client effects, so nothing is sent.
package me.solrovo.api.effect;

import org.bukkit.Location;

public class ParticleAPI {
    public void sendEffect(ParticleEffect effect, Location location) { }
    public void sendEffect(ParticleEffect effect, Location location, float speed, int amount) { }
    public void sendEffect(ParticleEffect effect, int red, int green, int blue, Location location, double range) { }
    public void sendEffect(ParticleEffect effect, Location location, float offsetX, float offsetY, float offsetZ, float speed, int amount, double range) { }
}
