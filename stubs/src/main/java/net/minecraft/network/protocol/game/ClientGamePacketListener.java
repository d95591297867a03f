package net.minecraft.network.protocol.game;

/**
 * Stand-in for Minecraft's client packet listener type (not the real game).
 */
public interface ClientGamePacketListener {
}
