package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's packet type (not the real game).
 */
public interface Packet<T> {
}
