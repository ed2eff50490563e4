// Stand-in for the library's particle names.
package me.solrovo.api.effect;

public enum ParticleEffect {
    FIREWORKS_SPARK, HEART, REDSTONE, EXPLOSION_NORMAL, FLAME
}
